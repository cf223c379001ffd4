/*
 * Base for detail screens that closes the host activity at creation when
 * UiTemplateData.getAllSettings() returns null. It handles the header back button by hiding the
 * soft keyboard and then passing a back press to fragmentNavigator.
 */
package com.drarovo.fragments.common;

import android.os.Bundle;
import android.view.View;

import com.drarovo.R;
import com.drarovo.fragments.location.LocationSupportFragment;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.utils.Util;

public abstract class GeneralDetailFragment extends LocationSupportFragment {

    public int count;
    protected boolean isNewItem = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                Util.hideSoftKeyboard(getActivity());
                fragmentNavigator.handleBackPress();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only asks the activity to close, so this method still returns normally and the
        // fragment keeps going through its lifecycle.
        if (UiTemplateData.getAllSettings() == null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    protected final void returnToDetailScreen(boolean currentObjectProcessed) {
        getActivity();
    }

}
