package com.drarovo.activities.users;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.drarovo.R;
import com.drarovo.ui.widgets.TextDrawable;

public class UsersSearchView extends SearchView {
    public UsersSearchView(Context context) {
        super(context);
    }

    public UsersSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsersSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Iconify-by-default is switched on just for the close, so that an empty field closes and the
     * close listener runs, and then restored, so the caller's setting is kept.
     */
    private void forceClose() {
        boolean iconifyByDefault = this.isIconfiedByDefault();
        if (!iconifyByDefault) {
            this.setIconifiedByDefault(true);
        }

        this.setIconified(true);
        this.setIconifiedByDefault(iconifyByDefault);
    }

    @Override
    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        super.setOnQueryTextListener(listener);
        final SearchAutoComplete searchTextView = (SearchAutoComplete) this.findViewById(androidx.appcompat.R.id.search_src_text);
        final ImageView cancelSearch = (ImageView) this.findViewById(androidx.appcompat.R.id.search_close_btn);
        cancelSearch.setImageResource(R.drawable.header_cancel_selector);

        // When text is present, it is cleared first; in every case the view is then force-closed.
        cancelSearch.setOnClickListener(view -> {//cambiamos la acción del boton de cancelar busqueda
            if (!TextUtils.isEmpty(searchTextView.getText())) {
                searchTextView.setText("");
            }
                forceClose();
        });

        searchTextView.setTextColor(getResources().getColor(R.color.gray_0));
        searchTextView.setOnEditorActionListener((v, actionId, event) -> {
            // A null event comes from an IME action; for key events only ACTION_DOWN submits, so
            // one press does not submit twice.
            if (listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                listener.onQueryTextSubmit(getQuery().toString());
            }
            InputMethodManager mgr = (InputMethodManager) (getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            // Always consumes the action and hides the keyboard, even when there is no listener.
            mgr.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN); //oculta el teclado
            return true;
        });

    }

    /**
     * Must run after setOnQueryTextListener, which sets the close icon this then replaces with a
     * "Cancel" text drawable.
     */
    public void setOnQueryTextListenerWithCancelButton(final OnQueryTextListener listener) {
        this.setOnQueryTextListener(listener);
        final ImageView cancelSearch = (ImageView) this.findViewById(androidx.appcompat.R.id.search_close_btn);
        cancelSearch.setImageDrawable(new TextDrawable(this.getResources(), "Cancel"));
    }
}
