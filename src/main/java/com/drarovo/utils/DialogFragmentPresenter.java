package com.drarovo.utils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows dialog fragments on one activity. The transaction allows state loss, so a dialog asked for
 * from a late callback is still shown instead of throwing.
 */
public class DialogFragmentPresenter {
    private final FragmentActivity activity;

    public DialogFragmentPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void show(DialogFragment dialogFragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
    }
}
