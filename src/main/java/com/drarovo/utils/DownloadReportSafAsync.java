package com.drarovo.utils;

import android.content.Context;
import android.net.Uri;

import com.drarovo.image.task.AsyncTask;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;

import java.io.OutputStream;

/**
 * Downloads the URL given to execute into a document Uri chosen through the Storage Access
 * Framework. The callback runs only when the download succeeded.
 */
public class DownloadReportSafAsync extends AsyncTask<String, Void, Uri> {
    protected final Context context;
    protected final Uri uri;
    private final IReportDownloaded callback;

    public DownloadReportSafAsync(Context context, Uri uri, IReportDownloaded callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        MaterialProgressFactory.show(context);
    }

    @Override
    protected Uri doInBackground(String... params) {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return DownloadReportAsync.download(params[0], null, out) ? uri : null;
        } catch (Exception e) {
            LogService.err(DownloadReportSafAsync.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri result) {
        MaterialProgressFactory.hide();
        if (result != null) {
            callback.onReportDownloaded(result);
        }
    }

    public interface IReportDownloaded {
        void onReportDownloaded(Uri uri);
    }
}
