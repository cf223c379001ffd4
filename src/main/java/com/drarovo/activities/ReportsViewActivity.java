package com.drarovo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.drarovo.R;
import com.drarovo.activities.base.PermissionSupportActivity;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.OptionsWidget;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.DownloadReportAsync;
import com.drarovo.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Activity for displaying, sharing & email to me a report URL
 */
public class ReportsViewActivity extends PermissionSupportActivity implements View.OnClickListener {

    public static final String REPORT_URL = "REPORT_URL";
    public static final String REPORT_NAME = "REPORT_NAME";
    public static final String REPORT_TOKEN = "REPORT_TOKEN";
    private static final String TAG = ReportsViewActivity.class.getSimpleName();
    /**
     * Header title default. It is overwritten by the REPORT_NAME extra, which is null when that
     * key is absent.
     */
    private String mReportName = "View";
    /**
     * Null until onReportDownloaded runs; share and email both read it.
     */
    private File reportFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.screen_large)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_report);
        // Without extras there is nothing to download, so the activity closes.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String reportUrl = getIntent().getExtras().getString(REPORT_URL);
            String reportToken = getIntent().getExtras().getString(REPORT_TOKEN);
            mReportName = getIntent().getExtras().getString(REPORT_NAME);
            initViews();
            callDownloadReportWS(reportUrl, reportToken);
        } else {
            finish();
        }
    }

    /**
     * Init all the views from xml
     */
    private void initViews() {
        OptionsWidget mOptionsLayout = (OptionsWidget) findViewById(R.id.OptionsWidget);
        mOptionsLayout.setClickListener(this);
        mOptionsLayout.setModeShareAndEmailToMe();
        HeaderMenu mHeaderMenu = (HeaderMenu) findViewById(R.id.header_menu);
        mHeaderMenu.setTitle(mReportName);
        mHeaderMenu.config(HeaderMenu.Config_Back, this);
    }

    @Override
    public void onClick(View v) {
        // The header back button and both option buttons route their clicks here.
        switch (v.getId()) {
            case R.id.header_back:
                onBackPressed();
                break;
            case R.id.option_1:
                shareReport();
                break;
            case R.id.option_2:
                emailReportToMe();
                break;
        }
    }

    /**
     * simple check that if there is an application installed that can handle the implicit intent.
     *
     * @param url     from which to open a doc using an app
     * @param context to run the method in
     * @return boolean if an application installed can handle the file extension
     */
    private boolean canDisplay(String url, Context context) {
        // Asks whether any app handles ACTION_VIEW for the PDF MIME type; the url only fills the
        // data field.
        Intent appSearchIntent = new Intent(Intent.ACTION_VIEW);
        appSearchIntent.setDataAndType(Uri.parse(url),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
        return isIntentAvailable(context, appSearchIntent);
    }

    /**
     * Opens an email app chooser to send the report to the current logged user
     */
    private void emailReportToMe() {
        if (reportFile == null) {
            return;
        }
        // These stay empty if reading the user throws, giving a recipient of " <>". Name N and
        // email E give "N <E>".
        String email = "";
        String name = "";
        try {
            email = UiTemplateData.getUser().getEmail();
            name = UiTemplateData.getUser().getFullName();
        } catch (Exception e) {
            LogService.err(TAG, "Could not retrieve my email " + e.getMessage());
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{name + " <" + email + ">"});
        i.putExtra(Intent.EXTRA_SUBJECT, mReportName);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, getPackageName() + ".provider", reportFile));
        i.putExtra(Intent.EXTRA_TEXT, "View attached");
        // message/rfc822 narrows the chooser to email apps.
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, "Select Email Sending App :"));
    }

    /**
     * Checks that there is an application installed that can handle the intent
     *
     * @param context used to run the method
     * @param intent  used by the query
     * @return boolean is the app is installed
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits results to activities that accept implicit intents with
        // CATEGORY_DEFAULT.
        return list.size() > 0;
    }

    /**
     * Method that opens Intent for file opening
     */
    private void openDoc(String url, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (canDisplay(url, this)) {
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", file),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
            startActivity(intent);
        } else {
            DialogFactory.noApplicationAvailable(this);
        }
    }

    /**
     * method that generates report share intent for sharing report
     */
    private void shareReport() {
        if (reportFile == null) {
            return;
        }
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", reportFile));
        share.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
        startActivity(Intent.createChooser(share, "Choose how to share"));
    }

    /**
     * Method that calls DownloadReportAsync
     *
     * @param url is default application Download report web service url
     */
    private void callDownloadReportWS(String url, String token) {
        File f;
        // Creates the download folder when missing; the mkdirs result is not read.
        new File(FileUtils.getStorage(this), "/download").mkdirs();
        // The millisecond timestamp makes each name distinct per download, e.g. "Report
        // -<millis>.pdf".
        f = new File(FileUtils.getStorage(this), "/download/Report -" + System.currentTimeMillis()
                + ".pdf");
        // Arguments are passed as url then token. The callback stores the file in reportFile
        // before displaying it.
        new DownloadReportAsync(this, f, new DownloadReportAsync.IReportDownloaded() {
            @Override
            public void onReportDownloaded(File f) {
                reportFile = f;
                displayPdf(reportFile);
            }
        }).execute(url, token);
    }

    private void displayPdf(File file) {
        openDoc(Uri.fromFile(file).toString(), file);
    }

}
