/*
 * Search view whose query listener is also hooked to the inner text field's editor actions, so
 * keyboard submit actions reach onQueryTextSubmit with the current query text. Each call attaches
 * a fresh editor-action listener holding the given listener, so setting a new one replaces both.
 */
package com.drarovo.activities.searchFilter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.drarovo.R;

public class GroupSearchView extends SearchView {
    public GroupSearchView(Context context) {
        super(context);
    }

    public GroupSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);

        // The inner text field is found by the support library's own view id for the search text.
        SearchAutoComplete searchAutoComplete = (SearchAutoComplete) findViewById(R.id.search_src_text);
        try {
            searchAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {


                        // Submits on any key-down event, on Done, on Search, or on IME_NULL; other
                        // actions return false and fall through.
                        if (listener != null && ((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_NULL)) {
                            listener.onQueryTextSubmit(getQuery().toString());
                            // Returning true marks the action handled, so the field does no
                            // further processing of it.
                            return true;
                        }
                    } catch (Exception ex) {
                        // An exception during submit is printed and the action still counted as
                        // handled.
                        ex.printStackTrace();
                        return true;
                    }

                    return false;
                }
            });
        } catch (Exception ex) {
            // If attaching fails, the listener set through super stays in place without the editor
            // hook.
            ex.printStackTrace();
        }

    }


}
