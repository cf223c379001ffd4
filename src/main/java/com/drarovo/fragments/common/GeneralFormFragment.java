/*
 * Base for single text-area form screens. At view creation it sets the header to Cancel and Done,
 * with this fragment as the click handler. It then inflates the help_fragment layout and keeps its
 * TextArea field in textareaText for subclasses to read or fill.
 */
package com.drarovo.fragments.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.ui.widgets.HeaderMenu;

public abstract class GeneralFormFragment extends BaseFragment {
    protected EditText textareaText;

    public GeneralFormFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelandDone, this);
        View rootView = inflater.inflate(R.layout.help_fragment, container, false);
        textareaText = (EditText) rootView.findViewById(R.id.TextArea);
        return rootView;
    }

}
