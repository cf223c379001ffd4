package com.drarovo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarovo.sdk.util.LogService;

/**
 * Downloads the URL given to execute into a pending MediaStore Downloads row, then clears
 * IS_PENDING in the row's ContentValues so the file becomes visible. The callback runs only when
 * the download succeeded.
 */
public class DownloadNewReportAsync extends DownloadReportSafAsync {
    private final ContentValues contentValues;

    public DownloadNewReportAsync(Context context, Uri uri, ContentValues contentValues, IReportDownloaded callback) {
        super(context, uri, callback);
        this.contentValues = contentValues;
    }

    @Override
    protected Uri doInBackground(String... params) {
        if (super.doInBackground(params) == null) {
            return null;
        }
        try {
            contentValues.clear();
            contentValues.put(MediaStore.Downloads.IS_PENDING, 0);
            context.getContentResolver().update(uri, contentValues, null, null);
            return uri;
        } catch (Exception e) {
            LogService.err(DownloadNewReportAsync.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }
}
