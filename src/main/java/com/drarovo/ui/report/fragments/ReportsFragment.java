/*
 * Shows the report list and starts actions on a chosen report through a ReportPresenter. Each
 * resume sets the header and asks the presenter for the list, and onReportsLoadDone installs a new
 * adapter. Tapping a row stores that report as the presenter's selection and opens a menu, whose
 * buttons either generate the report or open the edit form. When the presenter calls
 * handleReportAccess, the report is downloaded into an existing matching file; if none exists, a
 * create-file request is started, and onActivityResult passes the chosen Uri back to the
 * presenter.
 */
package com.drarovo.ui.report.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.drarovo.R;
import com.drarovo.fragments.common.GeneralListFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.presenters.ReportPresenter;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.ui.report.adapters.ReportsAdapter;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.CameraUtil;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.FileUtils;

import java.util.List;

public class ReportsFragment extends GeneralListFragment<Report> implements ReportPresenter.OnReportWebserviceCallback, ReportPresenter.HandleReportAccessUsingSaf {
    /**
     * Request code sent with the create-file intent and checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_CREATE_FILE = 15;
    private ReportsAdapter adapter;
    /**
     * The action id and url are kept because the create-file step finishes later, in
     * onActivityResult, which needs both values.
     */
    private int actionId;
    private String url;

    private ReportPresenter mReportPresenter;


    /**
     * Each load builds a new adapter around the given list, replacing the previous one.
     */
    private void setReportsAdapter(List<Report> reports) {
        adapter = new ReportsAdapter(this, reports);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean canEdit() {
        // Rows can be deleted and new reports added, but rows are not edited in place.
        return false;
    }

    @Override
    public boolean canDelete() {
        return true;
    }

    @Override
    public boolean canAdd() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_add_new:
                // With no arguments the detail form starts as a new report.
                fragmentNavigator.navigateTo(ReportDetailFragment.class, true, true, false, null);
                break;
            case R.id.header_home:
                ((SlidingFragmentNavigator) fragmentNavigator).toggleSlidingMenu();
                break;
            case R.id.add_quick_popup_button_choose_photo_from_gallery:
            case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
            case R.id.add_quick_popup_button_take_photo:
                // Each of the three menu buttons goes to the same presenter call, with the button
                // id telling the presenter which one was pressed.
                mReportPresenter.callGenerateReportWS(false, v.getId(), this);
                break;
            case R.id.add_quick_popup_button_view_asset_photos:
                Bundle args = new Bundle();
                // This menu button opens the detail form with the report picked in
                // onListItemSelected, so the form edits that report.
                args.putSerializable(ReportDetailFragment.KEY, mReportPresenter.getSelectedReport());
                fragmentNavigator.navigateTo(ReportDetailFragment.class, true, true, false, args);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_SHOW_NONE, null);
        // The presenter receives this fragment as its callback for list, delete and download
        // results.
        mReportPresenter = new ReportPresenter(getActivity(), this);
    }

    @Override
    public void onDeleteReportDone(Report report) {
        // Removes only the deleted report from the current adapter, without reloading the list.
        adapter.removeReport(report);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mReportPresenter = null;
    }

    @Override
    public void onFragmentResume() {
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_OpenMenuAndEmpty, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.reports));

        fabImage.setVisibility(View.GONE);
        // The list is fetched again on every resume, so changes saved in the detail form appear on
        // return.
        mReportPresenter.callRetrieveReportsListWS();
    }

    @Override
    public void onReportsLoadDone(List<Report> reports) {
        setReportsAdapter(reports);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean canShowAuditFab() {
        return false;
    }

    @Override
    protected void onCreateNew() {

    }

    @Override
    public void onListItemDelete(Report item, String entityId) {
        mReportPresenter.callDeleteReportsWS(item);
    }

    @Override
    public void onListItemSelected(Report item, int position, View root) {
        // The tapped report is stored in the presenter first, because the menu actions read it
        // from there.
        mReportPresenter.setSelectedReport(item);
        DialogFactory.showCreateReportMenu(getActivity(), root, this);
    }

    @Override
    public void handleReportAccess(Report report, String url, int actionId) {
        this.actionId = actionId;
        this.url = url;
        // Example: a report named "Sales" with output "pdf" gives "Report - Sales.pdf".
        String fileName = "Report - " + report.getName() + "." + report.getOutput();
        Uri fileUri = FileUtils.getFileUriIfExists(requireActivity().getContentResolver(), fileName);

        // An existing file is overwritten through its Uri; otherwise the user is asked to create
        // the file in Downloads.
        if (fileUri != null) {
            mReportPresenter.callDownloadReportSafWS(this.url, this.actionId, fileUri);
        } else {
            CameraUtil.dispatchCreateFileIntent(REQUEST_CODE_CREATE_FILE, (Activity) getContext(), fileName, MediaStore.Downloads.EXTERNAL_CONTENT_URI, report.getOutput());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or a result with no Uri, starts no download.
        if (requestCode == REQUEST_CODE_CREATE_FILE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            mReportPresenter.callDownloadReportSafWS(this.url, this.actionId, data.getData());
        }
    }
}
