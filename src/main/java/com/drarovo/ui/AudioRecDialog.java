/*
 * Shows a bottom popup for recording an audio clip of at most two minutes into a newly created
 * file and playing it back. The clip is then either saved, by opening DialogFactory.inputFileName
 * with the file path, or handed off by passing the upload click to a callback. The constructor
 * does all the setup: it inflates and shows the popup, creates the file, builds a 120-second
 * countdown that updates the labels and progress bar and ends the recording, and wires every
 * button. Button visibility carries the dialog's state, and stop() reuses the stop button's
 * handler.
 */
package com.drarovo.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.audio.AudioRecorder;
import com.drarovo.audio.SoundService;
import com.drarovo.constants.Constants;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.sdk.util.LogService;
import com.drarovo.utils.CountDownTimer;
import com.drarovo.utils.DialogFactory;

import java.io.File;
import java.io.IOException;

public class AudioRecDialog {
    /**
     * Buttons read by stop() and the timer callbacks.
     */
    private final Button button_save;
    private final Button button_play;
    private final Button button_stop;
    private final Button button_record;
    private final AudioRecorder audioRecorder;
    private final SoundService soundService;
    private final CountDownTimer timer;
    private final Button button_upload;
    private final Button button_upload_asset;
    public static final String TAG = "AudioRecDialog";

    /**
     * audioCallback goes to the file-name prompt on save; audioFragmentCallback receives the click
     * from either upload button.
     */
    public AudioRecDialog(final Context ctx, final DialogFactory.AudioCallback audioCallback,
                          final View.OnClickListener audioFragmentCallback) {
        LayoutInflater layoutInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.add_audio_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // Anchors to the activity's decor view when the context is an Activity, otherwise to the
        // popup's own view.
        final View anchorView = ctx instanceof Activity
                ? ((Activity) ctx).getWindow().getDecorView() : popupView;
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        final ProgressBar progressBar = (ProgressBar) popupView
                .findViewById(R.id.recordProgressBar);
        final TextView minViewValue = (TextView) popupView
                .findViewById(R.id.minValue);
        final TextView viewValue = (TextView) popupView
                .findViewById(R.id.currentValue);

        button_save = (Button) popupView.findViewById(R.id.save);
        button_play = (Button) popupView.findViewById(R.id.play);
        button_stop = (Button) popupView.findViewById(R.id.stop);
        button_record = (Button) popupView.findViewById(R.id.record);
        button_upload = (Button) popupView.findViewById(R.id.upload);
        button_upload_asset =(Button) popupView.findViewById(R.id.uploadFromAsset);
        final Button button_cancel = (Button) popupView.findViewById(R.id.cancel);

        audioRecorder = new AudioRecorder();
        soundService = SoundService.getAlarmSoundService(ctx);
        String audiopPath = null;
        // While this static flag is set, uploading from an asset is hidden.
        if(GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE){
            button_upload_asset.setVisibility(View.GONE);
        }
        File audiopFile = null;
        // A failed file creation is only logged; the path then stays null, so record does nothing,
        // play shows a toast and save passes null to the prompt.
        try {
            audiopFile = AudioRecorder.createAudioFile(ctx);
        } catch (IOException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
        if (audiopFile != null) {
            audiopPath = audiopFile.getAbsolutePath();
        }

        // Runs 120 000 ms with a tick every 1000 ms; each tick receives the remaining
        // milliseconds.
        timer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long arg0) {
                // value is the remaining and val the elapsed whole seconds. Example: 95 000 ms
                // left gives value 95 and val 25, so the labels read "-01:35" and "00:25" and the
                // bar gets 25 * 100 / 120 = 20, a percentage of the two minutes.
                final int value = (int) arg0 / 1000;
                int val = 120 - value;
                int minutes = value / 60;
                int seconds = value % 60;
                viewValue.setText("-" + (minutes >= 10 ? "" : "0") + minutes
                        + ":" + (seconds >= 10 ? "" : "0") + seconds);

                minutes = val / 60;
                seconds = val % 60;
                minViewValue.setText((minutes >= 10 ? "" : "0") + minutes + ":"
                        + (seconds >= 10 ? "" : "0") + seconds);

                progressBar.setProgress(val * 100 / 120);
            }

            // At the end the labels and bar reset; a recording still running is stopped and save
            // and play appear, otherwise playback is stopped if the static playing flag is set.
            // Any exception here is swallowed.
            @Override
            public void onFinish() {
                minViewValue.setText("00:00");
                viewValue.setText("-02:00");
                progressBar.setProgress(0);
                try {
                    if (audioRecorder != null && audioRecorder.isRecording()) {
                        audioRecorder.stopRecording();
                        button_save.setVisibility(View.VISIBLE);
                        button_play.setVisibility(View.VISIBLE);
                        button_upload.setVisibility(View.GONE);
                        button_upload_asset.setVisibility(View.GONE);
                        button_stop.setVisibility(View.GONE);
                    } else {
                        if (soundService!=null && SoundService.playing) {
                            soundService.stopPlaying();
                            button_play.setVisibility(View.VISIBLE);
                            button_stop.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
        // Final copy so the anonymous listeners below can capture the path.
        final String recordingPath = audiopPath;
        button_record.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Record toggles: while recording it stops and shows record again; otherwise it
                // starts only when a path exists, swaps record for stop, adjusts the spacers on
                // large screens and starts the timer.
                if (audioRecorder.isRecording()) {
                    audioRecorder.stopRecording();
                    button_record.setVisibility(View.VISIBLE);
                    button_stop.setVisibility(View.GONE);

                } else if (recordingPath != null) {
                    if (Constants.IS_LARGE) {
                        popupView.findViewById(R.id.spacerView1).setVisibility(
                                View.GONE);
                        popupView.findViewById(R.id.spacerView2).setVisibility(
                                View.VISIBLE);
                    }
                    button_record.setVisibility(View.GONE);
                    button_stop.setVisibility(View.VISIBLE);

                    audioRecorder.startRecording(recordingPath,
                            new AudioRecorder.RecorderCallback() {
                                // onError restores the record button, shows a toast and cancels
                                // the timer; onStop reveals play and save and cancels the timer as
                                // well.
                                @Override
                                public void onError() {
                                    button_record.setVisibility(View.VISIBLE);
                                    button_stop.setVisibility(View.GONE);
                                    Toast.makeText(ctx, "Cannot record audio.", Toast.LENGTH_SHORT).show();
                                    timer.cancel();
                                }

                                @Override
                                public void onStop() {
                                    button_play.setVisibility(View.VISIBLE);
                                    button_save.setVisibility(View.VISIBLE);
                                    button_stop.setVisibility(View.GONE);
                                    timer.cancel();
                                }
                            });
                    timer.start();
                }

            }
        });
        button_play.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (audioRecorder != null && audioRecorder.isRecording()) {
                    audioRecorder.stopRecording();
                }
                if (recordingPath != null) {
                    soundService.setListener(new SoundService.AlarmSoundServiceInterface() {
                        @Override
                        public void onStopPlay() {
                            button_play.setVisibility(View.VISIBLE);
                            button_stop.setVisibility(View.GONE);
                        }

                        @Override
                        public void onStartPlay() {
                            button_play.setVisibility(View.GONE);
                            button_stop.setVisibility(View.VISIBLE);
                        }
                    });

                    soundService.startPlayingUrl("file://" + recordingPath);
                } else
                    Toast.makeText(ctx, "Audio file not found.",Toast.LENGTH_SHORT).show();

            }
        });
        button_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stops recording and reveals save and play, or else stops playback; the timer is
                // cancelled in every case.
                if (audioRecorder!=null && audioRecorder.isRecording()) {
                    audioRecorder.stopRecording();
                    button_save.setVisibility(View.VISIBLE);
                    button_upload_asset.setVisibility(View.GONE);
                    button_play.setVisibility(View.VISIBLE);
                    button_stop.setVisibility(View.GONE);
                } else {

                    if (soundService!=null && SoundService.playing) {
                        soundService.stopPlaying();
                        button_play.setVisibility(View.VISIBLE);
                        button_stop.setVisibility(View.GONE);
                    }
                }
                timer.cancel();
            }
        });
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the recorder, closes the popup and asks for a file name for the recording.
                if (audioRecorder!=null)
                    audioRecorder.stopRecording();
                popupWindow.dismiss();
                DialogFactory.inputFileName(ctx,audioCallback,recordingPath);
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Cancel stops the timer, recorder and sound service before closing the popup.
                timer.cancel();
                if (audioRecorder!=null) {
                    audioRecorder.stopRecording();
                }
                if (soundService!=null) {
                    soundService.close();
                }

                popupWindow.dismiss();
            }
        });
        // Shared by both upload buttons: an active recording and the timer are stopped before the
        // clicked view is passed on and the popup closes.
        View.OnClickListener uploadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioRecorder != null && audioRecorder.isRecording()) {
                    audioRecorder.stopRecording();
                    timer.cancel();
                }
                audioFragmentCallback.onClick(v);
                popupWindow.dismiss();
            }
        };
        button_upload.setOnClickListener(uploadClickListener);
        button_upload_asset.setOnClickListener(uploadClickListener);
    }

    /**
     * Acts only while the stop button is visible, which by the button state means recording or
     * playback is under way, and swallows any exception from the click.
     */
    public void stop() {
        try {
            if (button_stop.getVisibility() == View.VISIBLE) {
                button_stop.performClick();
            }
        } catch (Exception e) {
        }
    }
}
