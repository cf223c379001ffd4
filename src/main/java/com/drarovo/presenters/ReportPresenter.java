/*
 * Drives the reports screen: it lists, deletes, creates, updates and loads reports and their
 * fields through ApiWebService.Reports, and it generates a report file to open or share by email.
 * Instance calls use the Context and OnReportWebserviceCallback given at construction, while the
 * static helpers take their own Context and listener. Generation, download, open and send all read
 * the report stored by setSelectedReport, so it must be set first. After generation, Android 10
 * and above hands the file URL to a caller-supplied HandleReportAccessUsingSaf, and older versions
 * download into app storage. On both paths the popup action id decides whether the file is opened
 * or emailed.
 */
package com.drarovo.presenters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.sdk.data.dto.ReportFields;
import com.drarovo.sdk.data.dto.ReportGenerate;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.DownloadReportAsync;
import com.drarovo.utils.DownloadReportSafAsync;
import com.drarovo.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportPresenter {

    private final Context mContext;

    private final OnReportWebserviceCallback mOnReportWebserviceCallback;

    /**
     * The report the file operations act on: its name gives the download file name, and its output
     * gives the extension and the MIME type.
     */
    private Report selectedReport;

    public ReportPresenter(Context context,
            OnReportWebserviceCallback onReportWebserviceCallback) {
        mContext = context;
        mOnReportWebserviceCallback = onReportWebserviceCallback;
    }

    /**
     * Creates the download folder under FileUtils storage first, because the file is written
     * there. For example, name "Q1/Q2" with output "pdf" becomes "download/Report - Q1_Q2.pdf";
     * replacing the slash keeps the name from adding a path level.
     */
    private void callDownloadReportWS(String url, final int actionID) {

        new File(FileUtils.getStorage(getContext()), "/download").mkdirs();
        File file = new File(FileUtils.getStorage(getContext()),
                "/download/Report - " + selectedReport.getName().replace('/', '_') + "." + selectedReport.getOutput());
        DownloadReportAsync downloadReportAsync = new DownloadReportAsync(getContext(), file,
                new DownloadReportAsync.IReportDownloaded() {
            @Override
            public void onReportDownloaded(File reportFile) {
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for the app, or getUriForFile throws.
                Uri reportUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", reportFile);
                // The asset-gallery id sends with no recipient, the gallery id sends to the
                // signed-in user's own address, and the take-photo id opens the file; any other id
                // does nothing after the download.
                switch (actionID) {
                    case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
                        sendDoc(reportUri, false);
                        break;
                    case R.id.add_quick_popup_button_choose_photo_from_gallery:
                        sendDoc(reportUri, true);
                        break;
                    case R.id.add_quick_popup_button_take_photo:
                        openDoc(reportUri);
                        break;
                }
            }
        });
        downloadReportAsync.execute(url);
    }

    /**
     * Builds a view intent for the path, using the MIME type of the selected report's output, and
     * asks whether any activity can handle it.
     */
    private boolean canDisplay(String docPath, Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(docPath),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(selectedReport.getOutput()));
        return isIntentAvailable(context, intent);
    }

    /**
     * Sends the report as a new report of type "EntityReport" with the caller's own Callback; no
     * presenter state is touched.
     */
    public static void executeCreateReport(Report report, Callback callback) {
        ApiWebService.Reports.executeCreateReport(true, "EntityReport", report, callback);
    }

    /**
     * The target id is read from the report itself, so the report must already carry one.
     */
    public static void executeUpdateReport(Report report, Callback callback) {
        ApiWebService.Reports.executeUpdateReport(true, report.getId(), report, callback);
    }

    private Context getContext() {
        return mContext;
    }

    public static void getReport(final Context context, String reportId,
            final OnGetReportWebserviceCallback callbacks) {

        ApiWebService.Reports.executeGetReport(true, reportId, new Callback<Report>() {

            @Override
            public Context getApplicationContext() {
                return context;
            }

            @Override
            public void showProgress(boolean show) {
                MaterialProgressFactory.handle(getApplicationContext(), "Load report", show);
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMessage);
            }

            @Override
            public void onLoadDone(boolean success, Report data) {
                // The listener is called even when data is null, and a toast follows in that case,
                // so the listener has to cope with null.
                if (callbacks != null) {
                    callbacks.onReportLoadDone(data);
                }
                if (data == null) {
                    Toast.makeText(getApplicationContext(), "Error occurred while loading report.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    public static void getReportFields(final Context context, String entityId, final OnGetReportFieldsWebserviceCallback callbacks) {
        // The "EntityReport" type and a null fourth argument are fixed here; only entityId
        // varies.
        ApiWebService.Reports.executeGetReportFields(
                true, "EntityReport", entityId, null,
                new Callback<ReportFields>() {
                    @Override
                    public Context getApplicationContext() {
                        return context;
                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getApplicationContext(), "Search entity objects");
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        DialogFactory.showError(getApplicationContext(), errorMessage);
                    }

                    @Override
                    public void onLoadDone(boolean success, ReportFields data) {
                        if (callbacks != null) {

                            callbacks.onReportFieldsLoadDone(data);
                        }
                    }
                });
    }

    /**
     * Queries activities with MATCH_DEFAULT_ONLY and returns true when at least one matches.
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private void openDoc(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // setFlags replaces all flags, so it has to come before addFlags; in the other order
            // the read grant the viewer needs for a content Uri would be lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(path,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(selectedReport.getOutput()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);
        } catch (Exception e) {
            // Reached when no app can open the type, because startActivity then throws.
            DialogFactory.noApplicationAvailable(getContext());
        }
    }

    private void sendDoc(Uri path, boolean selfMail) {
        // Without a public download directory the share is refused with an error dialog.
        if (FileUtils.hasExternalStoragePublicDownloadDirectory()) {
            String userEmail = null;

            if (selfMail) {
                try {
                    userEmail = UiTemplateData.getUser().getEmail();

                } catch (InvalidUserSessionException je) {
                    // A missing user session is only logged, and the mail then opens with no
                    // recipient.
                    LogService.err(this.getClass().getSimpleName(), je.getMessage(), je);
                }
            }

            // send attachment via email using intent
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // An empty array, not null, is sent when there is no address.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, userEmail != null ? new String[] {
                    userEmail
            } : new String[] {
            });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Asset Panda Report");

            // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as an ArrayList of Uris, so the single
            // file is wrapped in a one-element list.
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(path);

            LogService.log("Reports", uris.toString());
            emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(selectedReport.getOutput()));

            Context context = getContext();
            // The chooser lets the user pick the mail app; the message carries the fixed subject
            // set above.
            context.startActivity(Intent.createChooser(emailIntent, "Send Document"));
        } else {
            DialogFactory.showError(getContext(), "An SD card is required to send attachments!");
        }

    }

    public void callDeleteReportsWS(final Report item) {
        ApiWebService.Reports.executeDeleteReport(true, item.getId(), new Callback<Report>() {
            @Override
            public Context getApplicationContext() {
                return getContext();
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(getContext(), getContext().getString(R.string.delete_report));
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getContext(), errorMessage);
            }

            @Override
            public void onLoadDone(boolean success, Report data) {
                if (mOnReportWebserviceCallback != null) {
                    // The item passed in, not the response, is handed to onDeleteReportDone so the
                    // list can drop it.
                    mOnReportWebserviceCallback.onDeleteReportDone(item);
                }
            }
        });
    }

    /**
     * Downloads into a Uri supplied by the caller, then applies the same action-id dispatch as
     * callDownloadReportWS, using that Uri directly.
     */
    public void callDownloadReportSafWS(String url, final int actionId, Uri uri) {
        DownloadReportSafAsync downloadReportSafAsync = new DownloadReportSafAsync(getContext(), uri,
                new DownloadReportSafAsync.IReportDownloaded() {
            @Override
            public void onReportDownloaded(Uri uri) {
                switch (actionId) {
                    case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
                        sendDoc(uri, false);
                        break;
                    case R.id.add_quick_popup_button_choose_photo_from_gallery:
                        sendDoc(uri, true);
                        break;
                    case R.id.add_quick_popup_button_take_photo:
                        openDoc(uri);
                        break;
                }
            }
        });
        downloadReportSafAsync.execute(url);
    }

    public void callGenerateReportWS(final boolean downloadReport, final int actionID, final HandleReportAccessUsingSaf callback) {
        ApiWebService.Reports.executeGenerateReport(true, selectedReport.getId(),
                new Callback<ReportGenerate>() {

                    @Override
                    public Context getApplicationContext() {
                        return getContext();
                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getContext(), getContext().getString(R.string.generate_report));
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        DialogFactory.showError(getContext(), errorMessage);
                    }

                    @Override
                    public void onLoadDone(boolean success, ReportGenerate data) {
                        // Null data ends the flow with a log entry and a toast; otherwise a file
                        // URL continues to file access, and a missing URL shows the server's
                        // message in an info dialog.
                        if (data == null) {
                            LogService.err("ERROR", "Received report object null, will not procede further");
                            LogService.toast(getContext(), "Could not download report.");
                            return;
                        }
                        if (data.getFile_url() != null) {

                            // From Android 10 the URL, the selected report and the action id go to
                            // the caller's HandleReportAccessUsingSaf; below that,
                            // callDownloadReportWS writes the file to app storage itself.
                            if (Utils.android10OrAbove()) {
                                callback.handleReportAccess(selectedReport, data.getFile_url(), actionID);
                            } else {
                                callDownloadReportWS(data.getFile_url(), actionID);
                            }
                        } else {
                            DialogFactory.showInfo(getContext(), "Report", data.getMessage());
                        }

                    }
                });
    }

    public void callRetrieveReportsListWS() {
        // Passes a null second argument and forwards whatever list comes back to
        // onReportsLoadDone.
        ApiWebService.Reports.executeGetReports(true, null,
                new Callback<List<Report>>() {

                    @Override
                    public Context getApplicationContext() {
                        return getContext();
                    }

                    @Override
                    public void showProgress(boolean show) {
                        if (show) {
                            MaterialProgressFactory.show(getContext(),
                                    getContext().getString(R.string.retrieving_reports));
                        } else {
                            MaterialProgressFactory.hide();
                        }
                    }

                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        DialogFactory.showError(getContext(), errorMessage);
                    }

                    @Override
                    public void onLoadDone(boolean success, List<Report> data) {
                        if (mOnReportWebserviceCallback != null) {
                            mOnReportWebserviceCallback.onReportsLoadDone(data);
                        }
                    }
                });
    }

    public Report getSelectedReport() {
        return selectedReport;
    }

    public void setSelectedReport(Report selectedReport) {
        this.selectedReport = selectedReport;
    }

    public interface OnReportWebserviceCallback {

        /**
         * @param items new list of {@link Report}s.
         */
        void onReportsLoadDone(List<Report> items);

        /**
         * @param item to remove.
         */
        void onDeleteReportDone(Report item);

    }

    public interface OnGetReportWebserviceCallback {

        /**
         * @param item data.
         */
        void onReportLoadDone(Report item);

    }

    public interface OnGetReportFieldsWebserviceCallback {

        /**
         * @param item data.
         */
        void onReportFieldsLoadDone(ReportFields item);

    }

    public interface HandleReportAccessUsingSaf {
        /**
         * Called by callGenerateReportWS on Android 10 and above with the report, its file URL and
         * the popup action id.
         */
        void handleReportAccess(Report report, String reportFileURL, int actionId);
    }
}
