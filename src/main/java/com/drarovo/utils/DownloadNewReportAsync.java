package com.drarovo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarovo.image.task.AsyncTask;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;

import java.io.OutputStream;

/**
 * Downloads the URL given to execute into a pending MediaStore Downloads row, then clears
 * IS_PENDING in the row's ContentValues so the file becomes visible. The callback runs only when
 * the download succeeded.
 */
public class DownloadNewReportAsync extends AsyncTask<String, Void, Uri> {
    private final Context context;
    private final Uri uri;
    private final ContentValues contentValues;
    private final DownloadReportSafAsync.IReportDownloaded callback;

    public DownloadNewReportAsync(Context context, Uri uri, ContentValues contentValues, DownloadReportSafAsync.IReportDownloaded callback) {
        this.context = context;
        this.uri = uri;
        this.contentValues = contentValues;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        MaterialProgressFactory.show(context);
    }

    @Override
    protected Uri doInBackground(String... params) {
        try {
            boolean done;
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                done = DownloadReportAsync.download(params[0], null, out);
            }
            if (!done) {
                return null;
            }
            contentValues.clear();
            contentValues.put(MediaStore.Downloads.IS_PENDING, 0);
            context.getContentResolver().update(uri, contentValues, null, null);
            return uri;
        } catch (Exception e) {
            LogService.err(DownloadNewReportAsync.class.getSimpleName(), e.getMessage(), e);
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
}
