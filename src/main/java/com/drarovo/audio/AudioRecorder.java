package com.drarovo.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.CameraUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records microphone audio into a file. The callback hears when a recording stops, or when it
 * cannot start.
 */
public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    private MediaRecorder recorder;
    private RecorderCallback callback;

    /**
     * A new empty .3gp file in the app's temp folder.
     */
    public static File createAudioFile(Context context) throws IOException {
        return CameraUtil.createMediaFile(context, "audio_", ".3gp");
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void startRecording(String path, RecorderCallback callback) {
        this.callback = callback;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
            recorder.release();
            recorder = null;
            callback.onError();
        }
    }

    /**
     * Stops a running recording and tells the callback; does nothing when not recording.
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was captured yet.
            LogService.err(TAG, e.getMessage(), e);
        }
        recorder.release();
        recorder = null;
        callback.onStop();
    }

    public interface RecorderCallback {
        void onError();

        void onStop();
    }
}
