package com.drarovo.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.CameraUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Windowless step that gets one attachment file and posts it as a File on EventBus, where
 * HomeActivity.handleAttachResult takes it. The "request code" extra picks the source: 1 and 7
 * take a photo, 2 and 8 pick a photo from the gallery, 3 and 11 record a video, 4 and 12 pick a
 * video. Nothing is posted when the user cancels or the file cannot be had.
 */
public class AttachActivity extends Activity {
    private static final String TAG = AttachActivity.class.getSimpleName();
    private static final String OUTPUT_FILE = "output file";
    /**
     * The file the camera writes into; null when picking from the gallery.
     */
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the camera or picker was open; its result is still on the way.
            String path = savedInstanceState.getString(OUTPUT_FILE);
            outputFile = path == null ? null : new File(path);
            return;
        }
        int requestCode = getIntent().getIntExtra("request code", 0);
        try {
            switch (requestCode) {
                case 1:
                case 7:
                    capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", requestCode);
                    break;
                case 2:
                case 8:
                    pick("image/*", requestCode);
                    break;
                case 3:
                case 11:
                    capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", requestCode);
                    break;
                case 4:
                case 12:
                    pick("video/*", requestCode);
                    break;
                default:
                    finish();
            }
        } catch (IOException | ActivityNotFoundException | SecurityException e) {
            LogService.err(TAG, e.getMessage(), e);
            finish();
        }
    }

    private void capture(String action, String suffix, int requestCode) throws IOException {
        outputFile = CameraUtil.createMediaFile(this, "attach_", suffix);
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", outputFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(OUTPUT_FILE, outputFile == null ? null : outputFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = null;
        if (resultCode == RESULT_OK) {
            if (outputFile != null) {
                file = outputFile.length() > 0 ? outputFile : null;
            } else if (data != null && data.getData() != null) {
                String path = CameraUtil.getFilePathByUri(this, data.getData());
                file = path == null ? null : new File(path);
            }
        }
        if (file != null) {
            EventBus.getDefault().post(file);
        } else if (outputFile != null) {
            outputFile.delete();
        }
        finish();
    }
}
