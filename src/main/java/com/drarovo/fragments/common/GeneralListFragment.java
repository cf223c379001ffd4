/*
 * Generic base for list screens of T items. It builds a list with a floating add button, a
 * swipe-to-refresh container and an empty footer, and sends header, button and row clicks to hooks
 * that subclasses provide. A long press opens a delete confirmation when canDelete() allows it.
 * The protected mode flags decide, in refreshHeaderConfig, which header layout appears and whether
 * the floating button shows; this runs on every resume that has a view. When
 * UiTemplateData.getAllSettings() is null, the activity is finished and no view is created.
 */
package com.drarovo.fragments.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.ui.ClearableEdittextNew;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.CustomOnClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class GeneralListFragment<T> extends BaseFragment implements CustomOnClickListener.OnCustomClickListener {

    protected View actionsProcessingLayout;
    protected FloatingActionButton fabImage;
    protected ImageView fabScanImage;
    protected TextView totalTv;
    protected TextView emptyListTxtView;
    protected ListView listView;
    protected ClearableEdittextNew searchHeader;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Given to every header configuration set by refreshHeaderConfig and to the floating button in
     * showFabBtn. header_done is also reached from the floating button after showDoneFabBtn
     * changes its id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fab_add_img:
                case R.id.header_add_new: {
                    onCreateNew();
                    break;
                }

                case R.id.header_toggle_multiple_selection: {
                    onMultipleSelectionToggle();
                    break;
                }
                case R.id.header_checkmark: {
                    onSelectAllToggle();
                    break;
                }
                case R.id.header_clear: {
                    clearSelectedList();
                    break;
                }

                case R.id.header_done: {
                    onDone();
                    break;
                }
                case R.id.header_save: {
                    applySelectedList();
                    break;
                }

                case R.id.header_back: {
                    goBack();
                    break;
                }
                case R.id.header_home: {
                    SlidingFragmentNavigator slidingFragmentNavigator = (SlidingFragmentNavigator) fragmentNavigator;
                    slidingFragmentNavigator.toggleSlidingMenu();
                    break;
                }
            }
        }


    };

    /**
     * Only refreshHeaderConfig reads these flags, and only this class's subclasses set them. Their
     * effect depends on the order of checks there.
     */
    protected boolean CHOOSING_SINGLE_MODE = false;
    protected boolean CHOOSING_MULTIPLE_MODE = false;
    protected boolean IN_GROUP_ACTION_MODE = false;
    protected boolean IN_SELECT_ALL_MODE = false;
    protected boolean SHOWING_LINKED_ITEMS = false;
    protected boolean SHOWING_ASSOCIATED_ITEMS = false;

    /**
     * The swipe gesture calls onPullToRefresh, whose default only stops the spinner. An empty
     * footer of list_footer_height pixels is added below the last row. If adding it fails, the
     * stack trace is printed and the view is still returned.
     */
    private View createRealView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.general_list_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.GeneralListView);
        actionsProcessingLayout = rootView.findViewById(R.id.group_layout_warning);
        fabImage = (FloatingActionButton) rootView.findViewById(R.id.fab_add_img);
        fabScanImage = (ImageView) rootView.findViewById(R.id.fab_scan_img);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        totalTv = (TextView) rootView.findViewById(R.id.variable_entity_total_tv);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullToRefresh();
            }
        });
        try {
            View footerView = new View(getActivity());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActivity().getResources().getDimensionPixelSize(R.dimen.list_footer_height));
            footerView.setLayoutParams(layoutParams);
            listView.addFooterView(footerView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        emptyListTxtView = (TextView) rootView.findViewById(R.id.empty_list_message);
        listView.setHeaderDividersEnabled(false);
        return rootView;
    }

    /**
     * The item argument is not used; the message is built only from the title.
     */
    private <K> String getDeleteMessage(K item, String title) {
        return String.format("Are you sure you want to delete %s?", title);
    }

    private void hideFabBtn() {
        fabImage.hide();
    }

    private <K> void showDeleteAlertDialog(final K item, final String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getDeleteMessage(item, title));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item is cast to T without a check, so it must come from this list's adapter.
                onListItemDelete((T) item, title);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public <K> void OnCustomClick(View view, int position, K item) {
        switch (view.getId()) {
            case R.id.selected_entity_checkbox:
                onListItemChecked((T) item, position, (CheckBox) view);
                break;
            case R.id.fab_add_img:
            case R.id.header_add_new: {
                onCreateNew();
                break;
            }
            case R.id.header_back: {
                goBack();
                break;
            }
            case R.id.header_home: {
                SlidingFragmentNavigator slidingFragmentNavigator = (SlidingFragmentNavigator) fragmentNavigator;
                slidingFragmentNavigator.toggleSlidingMenu();
                break;
            }
            case R.id.ItemParent:
                onListItemSelected((T) item, position, view);
                break;
        }
    }

    @Override
    public <K> void OnCustomLongClick(View view, int position, K item) {
        // The title shown in the dialog is read from the pressed row's assetName TextView, so a
        // row layout without that view would fail here.
        if (!canDelete()) return;
        TextView assetNameTv = (TextView) view.findViewById(R.id.assetName);
        final String title = assetNameTv.getText().toString();
        showDeleteAlertDialog(item, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, null);

        if (UiTemplateData.getAllSettings() == null) {
            getActivity().finish();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (UiTemplateData.getAllSettings() == null) {
            // Returning null leaves getView() null, so onResume returns early and never shows the
            // footer or refreshes the header.
            return null;
        }
        return createRealView(inflater, container);

    }

    @Override
    public void onFragmentResume() {
        refreshHeaderConfig();
    }

    protected void onPullToRefresh() {
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onResume() {
        // The footer menu is shown and the header refreshed on every resume that has a view.
        super.onResume();
        if (getView() == null) {
            return;
        }
        fragmentNavigator.setFooterMenuVisibility(true);
        onFragmentResume();
    }

    protected void refreshHeaderConfig() {
        // Checked in priority order: linked items first, then single choosing, then multiple
        // choosing, then the default. Example: with CHOOSING_SINGLE_MODE and IN_GROUP_ACTION_MODE
        // both true, the single and multiple branches are skipped and the default menu header is
        // used.
        if (SHOWING_LINKED_ITEMS) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndMultipleSelection, clickListener);
            showFabBtn();
        } else if (CHOOSING_SINGLE_MODE && !IN_GROUP_ACTION_MODE) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndDoneAndClear, clickListener);
            hideFabBtn();
        } else if (CHOOSING_MULTIPLE_MODE && !IN_GROUP_ACTION_MODE) {
            hideFabBtn();
            // In multiple choosing, Done and Clear are offered only when canEdit() is true;
            // otherwise only Back is shown.
            if (canEdit()) {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndDoneAndClear, clickListener);
            } else {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, clickListener);
            }
        } else {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndToggleSelection, clickListener);

            // In the default state the button is shown if either canAdd() or canShowAuditFab()
            // returns true.
            if (canAdd()) {
                showFabBtn();
            } else if (canShowAuditFab()) {
                showFabBtn();
            } else {
                hideFabBtn();
            }
        }
    }

    protected abstract void onListItemSelected(T item, int position, View view);

    protected abstract void onCreateNew();

    protected abstract void onListItemDelete(T item, String title);

    protected void onSelectAllToggle() {

    }

    protected abstract boolean canShowAuditFab();

    protected abstract boolean canDelete();

    protected abstract boolean canEdit();

    protected abstract boolean canAdd();

    protected void onDone() {

    }

    protected void onMultipleSelectionToggle() {

    }

    protected void clearSelectedList() {

    }

    protected void applySelectedList() {

    }

    protected void onListItemChecked(T item, int position, CheckBox view) {

    }

    /**
     * Changing the button's id to header_done makes clickListener send later taps to onDone
     * instead of onCreateNew. Nothing here changes the id back.
     */
    protected void showDoneFabBtn() {
        fabImage.setImageResource(R.drawable.ic_check_white);
        fabImage.setId(R.id.header_done);
        showFabBtn();
    }

    /**
     * The listener is attached again on each show, so the button keeps working after
     * showDoneFabBtn changes its id.
     */
    protected void showFabBtn() {
        fabImage.show();
        fabImage.setOnClickListener(clickListener);
    }


}
