/*
 * Adds to the fragment navigation contract the calls that drive one shared header bar: its text,
 * visibility, configuration with a click handler, right button, and filter and multiple-selection
 * handlers. It also covers a loader, enabling of controls and an audit progress text.
 */
package com.drarovo.fragments.navigation;

import android.view.View;

import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.HeaderMenu.FilterDialogBox;
import com.drarovo.ui.widgets.HeaderMenu.OnMultipleSelectionHandler;

/**
 * A navigator whose screens share one HeaderMenu.
 */
public interface HeaderedFragmentNavigator extends FragmentNavigationListener {

    void dismissLoader();

    HeaderMenu getHeader();

    void setAuditProgress(String progress);

    void setEnableControls(boolean show);

    void setHeaderConfiguration(int type, View.OnClickListener clickHandler);

    void setHeaderText(String text);

    void setHeaderVisibility(boolean visible);

    void setOnFilterIconSelection(FilterDialogBox handler);

    void setOnMultipleSelectionListener(OnMultipleSelectionHandler handler);

    void setRightBtnEnabled(boolean enabled);
}
