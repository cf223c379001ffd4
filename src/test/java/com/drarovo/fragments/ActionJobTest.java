package com.drarovo.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drarovo.R;
import com.drarovo.testing.RecordTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Perform an action on an object: the detail screen's right menu, ActionsFragment and its save. */
@RunWith(RobolectricTestRunner.class)
public class ActionJobTest extends RecordTestBase {

    @Test
    public void repairNoteIsSavedOnTheObject() {
        Activity home = login("admin@example.com", "admin123");
        open(home, "Dell Latitude 5440", "1");
        rightMenu(home, "REPAIR NOTE");
        waitFor(() -> fragment(home, ActionsFragment.class) != null && fragment(home, ActionsFragment.class).getView() != null
                && find(fragment(home, ActionsFragment.class).getView(), "* Note") != null);
        View screen = fragment(home, ActionsFragment.class).getView();
        View label = find(screen, "* Note");
        EditText note = find((View) label.getParent(), EditText.class);
        note.setText("Fan replaced");
        screen.findViewById(R.id.fab_save_img).performClick();
        waitFor(() -> http("GET", "objects/1/action_objects", null).contains("Fan replaced"));
    }

    private static <F extends Fragment> F fragment(Activity home, Class<F> type) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
