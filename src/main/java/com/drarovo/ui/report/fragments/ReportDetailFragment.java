/*
 * Drives the form that creates a new custom report or edits an existing one. onCreate reads an
 * optional Report from the arguments under KEY and registers with the default EventBus.
 * onCreateView calls init, which wires the cells, starts in all-assets mode and, for an existing
 * report, fetches its full data and fills the form. The group, fields and asset choosers hand
 * their selections back as EventBus events, which update selectedEntity, reportFieldKeys and
 * selectedEntityObject. The header save button runs submit, which checks the form, copies it into
 * the report and sends a create or an update; the shared callback reports the outcome and goes
 * back on success.
 */
package com.drarovo.ui.report.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.presenters.ReportPresenter;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.fragments.ChooseEntityFragment;
import com.drarovo.ui.fragments.ChooseEntityObjectFragment;
import com.drarovo.ui.widgets.CellView;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportDetailFragment extends BaseFragment {
    /**
     * Argument key for a Report to edit; ReportsFragment puts the selected report under it when it
     * opens this form.
     */
    public static final String KEY = "custom_report";
    /**
     * Output format option for CSV reports.
     */
    private static final String CSV_FORMAT = "CSV";
    /**
     * Output format option for PDF reports.
     */
    private static final String PDF_FORMAT = "PDF";
    private Button allAssetBtn;
    private Button selectAssetBtn;
    private CellView nameCell;
    private CellView groupCell;
    private CellView outputCell;
    private CellView companyLogoCell;
    private CellView defaultImageCell;
    private CellView assetCell;
    private CellView fieldsCell;
    private View dividerAsset;
    /**
     * Report being edited, or null for a new one; submit assigns a fresh Report when it is null.
     */
    private Report report;
    /**
     * Group the report belongs to, set by onEvent(Entity) or by populateWithReportData, where only
     * its id is filled in; the fields chooser, the asset chooser and submit all require it.
     */
    private Entity selectedEntity;
    private EntityObject selectedEntityObject;
    /**
     * Each pair holds a field key (first) and a display name (second); submit joins the keys into
     * the report's fields string, and populateFields joins the names for the fields cell.
     */
    private ArrayList<Pair<String, String>> reportFieldKeys;
    /**
     * Set to true by setAllAssets and to false by setSelectAsset; submit reads it to decide
     * whether an asset is required.
     */
    private boolean isAllAssets;

    /**
     * Text colour for the inactive toggle button, while the indigo value below is the shadow
     * colour of the active one.
     */
    private final String color_gray = "#848484";
    private final String color_indigo = "#093582";

    /**
     * Shared by create and update requests; the hosting activity serves as the context, the error
     * dialog and the progress indicator.
     */
    private final Callback<Report> callback = new Callback<Report>() {

        @Override
        public Context getApplicationContext() {
            return getActivity();
        }

        @Override
        public void onError(String errorMessage, int originalRequestType) {
            DialogFactory.showError(getActivity(), errorMessage);
        }

        @Override
        public void showProgress(boolean shouldShowProgress) {
            MaterialProgressFactory.handle(getActivity(), "Create/Update report", shouldShowProgress);
        }

        @Override
        public void onLoadDone(boolean isAnyError, Report item) {
            // A null result keeps the current report, so the next submit can retry the same request.
            if (item != null) {
                report = item;
                MyToast.show(getActivity(), "Report created/updated", Toast.LENGTH_SHORT);
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
            } else {
                MyToast.show(getActivity(), "Error occurred while creating report.", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Every view is looked up before setAllAssets runs, because that method changes the fields
     * cell, the asset cell and the divider.
     */
    private void init(View view) {
        allAssetBtn = (Button) view.findViewById(R.id.Btn_AllAssets);
        selectAssetBtn = (Button) view.findViewById(R.id.Btn_SelectAsset);
        allAssetBtn.setOnClickListener(this);
        selectAssetBtn.setOnClickListener(this);
        nameCell = (CellView) view.findViewById(R.id.Cell_Name);
        groupCell = (CellView) view.findViewById(R.id.Cell_Group);
        groupCell.setClickable();
        groupCell.setEditable(false);
        groupCell.setOnClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The current group id is passed on so the chooser can show it; the chosen group
                // comes back through onEvent(Entity).
                args.putString("ENTITY_ID", selectedEntity != null ? selectedEntity.getId()
                        : null);
                fragmentNavigator.navigateTo(ChooseEntityFragment.class, true, true, false, args);
            }
        });
        outputCell = (CellView) view.findViewById(R.id.Cell_Output);
        outputCell.setClickable();
        outputCell.setOnClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked string goes straight into the output cell, which is where submit
                // reads the format from.
                DialogFactory.showListPicker(getActivity(), new String[]{PDF_FORMAT, CSV_FORMAT},
                        getContext().getString(R.string.select_report_output_format_),
                        new DialogFactory.OnListItemSelected() {
                            @Override
                            public void onItemSelected(int position, String selectedItemString) {
                                outputCell.setValue(selectedItemString);
                            }
                        });
            }
        });
        companyLogoCell = (CellView) view.findViewById(R.id.Cell_CompanyLogo);
        // The logo and default-image cells serve as toggles: their images are hidden and the
        // toggle button sits on the right.
        companyLogoCell.image.setVisibility(View.GONE);
        companyLogoCell.setClickable();
        companyLogoCell.alignToggleBtnRight();
        dividerAsset = view.findViewById(R.id.dividerAboveAssetCel);
        defaultImageCell = (CellView) view.findViewById(R.id.Cell_DefaultImage);
        defaultImageCell.setClickable();
        defaultImageCell.image.setVisibility(View.GONE);
        defaultImageCell.alignToggleBtnRight();
        assetCell = (CellView) view.findViewById(R.id.Cell_Asset);
        assetCell.image.setVisibility(View.VISIBLE);
        assetCell.setClickable();
        assetCell.setOnClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEntityObject();
            }
        });
        fieldsCell = (CellView) view.findViewById(R.id.Cell_Fields);
        fieldsCell.image.setVisibility(View.VISIBLE);
        fieldsCell.setClickable();
        fieldsCell.setEditable(false);
        fieldsCell.setOnClickAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectEntityFields();
            }
        });
        // All-assets mode is the default, and a loaded report that has a reportable id switches it
        // to single-asset mode later on.
        setAllAssets();
        // When editing an existing report, load its full data
        // and populate the form with it.
        if (report != null) {
            // The fetched report replaces the one from the arguments; if the fetch returns null
            // the field becomes null, so the next submit creates a new report instead of updating.
            ReportPresenter.getReport(getContext(), report.getId(),
                    new ReportPresenter.OnGetReportWebserviceCallback() {
                        @Override
                        public void onReportLoadDone(Report report) {
                            ReportDetailFragment.this.report = report;
                            if (ReportDetailFragment.this.report != null) {
                                populateWithReportData();
                            }
                        }
                    });
        }
    }

    /**
     * Shows the names of the selected report fields,
     * separated by commas, in the fields cell.
     *
     * @param reportFields pairs of field key and field name
     */
    private void populateFields(ArrayList<Pair<String, String>> reportFields) {
        // Example: pairs (k1, "Name") and (k2, "Serial") build "Name, Serial, ", and removing the
        // last two characters leaves "Name, Serial". An empty list gives "", which is left as is.
        StringBuilder fieldsLabelText = new StringBuilder();
        for (Pair<String, String> reportField : reportFields) {
            fieldsLabelText.append(reportField.second).append(", ");
        }
        String fieldsLabelTextString = fieldsLabelText.toString();
        if (fieldsLabelTextString.length() > 0) {
            fieldsLabelTextString = fieldsLabelTextString.substring(0, fieldsLabelTextString.length() - 2);
        }
        fieldsCell.setValue(fieldsLabelTextString);
    }

    private void populateWithReportData() {
        if (report != null) {
            // Only the group id is known here; the visible name comes from the nested entity and
            // is shown only when that entity is present.
            selectedEntity = new Entity();
            selectedEntity.setId(report.getEntityId());
            if (report.getEntity() != null) {
                groupCell.setValue(report.getEntity().getName());
            }
            // The output is shown in upper case, the same form as the picker's PDF and CSV
            // options.
            outputCell.setValue(report.getOutput().toUpperCase());
            nameCell.setValue(report.getName());
            String fields = report.getFields();
            /**
             * Check if reportFields in <String>
             * format is non-null and not empty.
             * In this case plus, check if report_fields
             * array is non-null, if so, then
             * create a new reportFieldKeys
             * object and populate it from
             * report_fields key.
             * Also, after making the necessary
             * reportFieldKeys object,
             * call {@link #populateFields(ArrayList)}
             */
            if (fields != null && !fields.isEmpty()) {
                // The key/name pairs are rebuilt from the structured field list; the fields string
                // is used only to decide whether to do this.
                ArrayList<Report.ReportField> report_fields = report.getReportFields();
                if (report_fields != null) {
                    reportFieldKeys = new ArrayList<>();
                    for (Report.ReportField report_field : report_fields) {
                        reportFieldKeys.add(new Pair<>(report_field.getKey(), report_field.getName()));
                    }
                    populateFields(reportFieldKeys);
                }
            }
            // The toggle states are restored straight from the report's two boolean settings.
            defaultImageCell.setChecked(report.getDefaultImage());
            companyLogoCell.setChecked(report.getCompanyLogo());
            String reportableId = report.getReportableId();
            /**
             * Check if reportableObject id is present.
             * If yes, the report is for a particular asset,
             * not for all assets, thus, populate it in reportable object
             * section. Also call
             * {@link #setSelectAsset()} to switch
             * the form to single asset mode.
             */
            if (reportableId != null && !reportableId.isEmpty()) {
                // Only the id is set on the new asset object; its display name is shown only when
                // the nested reportable object is present.
                selectedEntityObject = new EntityObject();
                selectedEntityObject.setId(report.getReportableId());
                if (report.getReportableObject() != null) {
                    assetCell.setValue(report.getReportableObject().getDisplayName());
                }
                setSelectAsset();
            }
        }
    }

    /**
     * Passes the group id and the current key/name pairs to the chooser; the new selection comes
     * back through onEvent(ArrayList).
     */
    private void selectEntityFields() {
        if (selectedEntity != null) {
            Bundle args = new Bundle();
            args.putString("ENTITY_ID", selectedEntity.getId());
            args.putSerializable("REPORT_FIELDS", reportFieldKeys);
            fragmentNavigator.navigateTo(ChooseReportFieldsFragment.class, true, true, false, args);
        } else {
            Toast.makeText(getActivity(), "Please select an Entity first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the group id and any current asset id; the picked asset comes back through
     * onEvent(EntityObject).
     */
    private void selectEntityObject() {
        if (selectedEntity != null) {
            Bundle args = new Bundle();
            args.putString("ENTITY_ID", selectedEntity.getId());
            args.putString("ENTITY_OBJECT_ID", selectedEntityObject != null ? selectedEntityObject.getId() : null);
            fragmentNavigator.navigateTo(ChooseEntityObjectFragment.class, true, true, false, args);
        } else {
            Toast.makeText(getActivity(), "Please select an Entity first.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In all-assets mode the left button is highlighted and disabled so it can't be pressed again,
     * and the asset cell and its divider are hidden.
     */
    private void setAllAssets() {
        isAllAssets = true;
        allAssetBtn.setTextColor(getResources().getColor(android.R.color.white));
        selectAssetBtn.setTextColor(Color.parseColor(color_gray));
        allAssetBtn.setEnabled(false);
        selectAssetBtn.setEnabled(true);
        allAssetBtn.setBackgroundResource(R.drawable.shape_left_on);
        selectAssetBtn.setBackgroundResource(R.drawable.shape_right_off);
        allAssetBtn.setShadowLayer(0.1f, 0.0f, -2.0f, Color.parseColor(color_indigo));
        selectAssetBtn.setShadowLayer(0.1f, 0.0f, 2.0f, getResources().getColor(android.R.color.white));
        fieldsCell.setVisibility(View.VISIBLE);
        assetCell.setVisibility(View.GONE);
        dividerAsset.setVisibility(View.GONE);
    }

    /**
     * Mirrors setAllAssets with the highlight moved to the right button; the fields cell keeps the
     * visibility it already has.
     */
    private void setSelectAsset() {
        isAllAssets = false;
        allAssetBtn.setTextColor(Color.parseColor(color_gray));
        selectAssetBtn.setTextColor(getResources().getColor(android.R.color.white));
        allAssetBtn.setEnabled(true);
        selectAssetBtn.setEnabled(false);
        allAssetBtn.setBackgroundResource(R.drawable.shape_left_off);
        selectAssetBtn.setBackgroundResource(R.drawable.shape_right_on);
        allAssetBtn.setShadowLayer(0.1f, 0.0f, 2.0f, getResources().getColor(android.R.color.white));
        selectAssetBtn.setShadowLayer(0.1f, 0.0f, -2.0f, Color.parseColor(color_indigo));
        assetCell.setVisibility(View.VISIBLE);
        dividerAsset.setVisibility(View.VISIBLE);
    }

    private void submit() {
        // A report that is null at this point means create; otherwise updateRequest is set, and
        // the id check before sending still decides.
        boolean updateRequest = false;
        if (report == null) {
            report = new Report();
        } else {
            updateRequest = true;
        }

        if (selectedEntity == null) {
            Toast.makeText(getActivity(), "Please select group.", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = nameCell.getValue();
        // A name made only of spaces, such as "   ", shrinks to an empty string and is rejected;
        // the spaces are removed only for this check, and the name is stored as typed.
        if (name.trim().replace(" ", "").length() == 0) {
            Toast.makeText(getActivity(), "Fill in the name", Toast.LENGTH_SHORT).show();
            return;
        }
        String output = outputCell.getValue();
        if (output.trim().replace(" ", "").length() == 0) {
            Toast.makeText(getActivity(), "Fill in the output", Toast.LENGTH_SHORT).show();
            return;
        }
        // At least one field must be selected, in either mode.
        if (reportFieldKeys == null || reportFieldKeys.isEmpty()) {
            Toast.makeText(getActivity(), "Select Asset Fields", Toast.LENGTH_SHORT).show();
            return;
        }
        // In single-asset mode an asset is required. In all-assets mode any earlier asset
        // selection is dropped, so the reportable id below is cleared.
        if (!isAllAssets && selectedEntityObject == null) {
            Toast.makeText(getActivity(), "Pick an Asset first", Toast.LENGTH_SHORT).show();
            return;
        } else if (isAllAssets) {
            selectedEntityObject = null;
            assetCell.setValue("");
        }

        report.setName(name);
        report.setEntityId(selectedEntity.getId());
        report.setOutput(output);
        report.setDefaultImage(defaultImageCell.isChecked());
        report.setCompanyLogo(companyLogoCell.isChecked());
        if (reportFieldKeys != null) {
            // Example: keys "a" and "b" build "a,b,", and removing the final comma gives "a,b".
            // Unlike the display text, there is no space after each comma.
            StringBuilder reportFields = new StringBuilder();
            for (Pair<String, String> reportFieldKey : reportFieldKeys) {
                reportFields.append(reportFieldKey.first).append(",");
            }
            String reportFieldsRaw = reportFields.toString();
            if (reportFieldsRaw.length() > 0) {
                reportFieldsRaw = reportFieldsRaw.substring(0, reportFieldsRaw.length() - 1);
            }
            report.setFields(reportFieldsRaw);
        }
        // A null reportable id means the report covers the whole group instead of one asset.
        if (selectedEntityObject != null) {
            report.setReportableId(selectedEntityObject.getId());
        } else {
            report.setReportableId(null);
        }
        // An update needs an existing report that has an id; a report created locally by an
        // earlier submit that failed its checks has no id, so it is sent as a create.
        if (updateRequest && report.getId() != null) {
            ReportPresenter.executeUpdateReport(report, callback);
        } else {
            ReportPresenter.executeCreateReport(report, callback);
        }
    }

    @Override
    public void onClick(View v) {
        // The back and save ids come from the header set up in onFragmentResume; the two mode
        // buttons get this listener in init.
        switch (v.getId()) {
            case R.id.header_back:
                ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
                break;
            case R.id.Btn_AllAssets:
                setAllAssets();
                break;
            case R.id.Btn_SelectAsset:
                setSelectAsset();
                break;
            case R.id.header_save:
                submit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here, together with unregistration in onDestroy, lets selections posted by
        // the chooser screens reach this instance.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            report = (Report) getArguments().getSerializable(KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(false);
        View view = inflater.inflate(R.layout.custom_report_detail, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
    }

    /**
     * Runs on the main thread because it writes to the group cell; a null group clears the cell.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Entity entity) {
        selectedEntity = entity;
        groupCell.setValue(entity != null ? entity.getName() : "");
    }

    @Override
    public void onFragmentResume() {
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndSave, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("Custom Report");
    }

    /**
     * EventBus matches events by runtime class, so any ArrayList that is posted arrives here,
     * whatever its element type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayList<Pair<String, String>> selectedReportFields) {
        reportFieldKeys = selectedReportFields;
        populateFields(reportFieldKeys);
    }

    /**
     * Runs on the main thread; a null asset clears the asset cell, and submit then blocks saving
     * while in single-asset mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityObject entityObject) {
        selectedEntityObject = entityObject;
        assetCell.setValue(selectedEntityObject != null ? selectedEntityObject.getDisplayName() : "");
    }
}
