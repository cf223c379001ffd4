/*
 * Keeps at most one MediaPlayer behind a lazily created singleton. startPlayingUrl releases any
 * previous player, prepares a new one asynchronously and starts it once it is prepared. Completion
 * and setup errors both go through stopPlaying, which releases the player, clears the static
 * playing flag and tells the listener. Volume reads and writes go to the music stream through
 * AudioManager.
 */
package com.drarovo.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.drarovo.sdk.util.LogService;

/**
 * Shared player for recorded sounds and the music stream volume. One instance serves the app
 * until close().
 */
public class SoundService {
    private static final String TAG = SoundService.class.getSimpleName();
    private static SoundService instance;
    /**
     * True from the start of playback until it stops or completes.
     */
    public static boolean playing;
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private AlarmSoundServiceInterface listener;

    private SoundService(Context context) {
        // The application context is taken so that the shared instance does not keep the caller's
        // Context, such as an Activity.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized SoundService getAlarmSoundService(Context context) {
        // Only the first caller's context is used; later contexts are ignored while an instance
        // exists.
        if (instance == null) {
            instance = new SoundService(context);
        }
        return instance;
    }

    public void setListener(AlarmSoundServiceInterface listener) {
        this.listener = listener;
    }

    /**
     * Plays the URL, a "file://" path included, after stopping any current playback.
     */
    public void startPlayingUrl(String url) {
        stopPlaying();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                playing = true;
                if (listener != null) {
                    listener.onStartPlay();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; onPrepared above then starts playback and sets
            // playing.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
            // When setup fails, stopPlaying releases the player and calls onStopPlay even though
            // onStartPlay was never called.
            stopPlaying();
        }
    }

    public void stopPlaying() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        playing = false;
        if (listener != null) {
            listener.onStopPlay();
        }
    }

    /**
     * Stops playback and drops the shared instance; the next getAlarmSoundService makes a new one.
     */
    public void close() {
        stopPlaying();
        listener = null;
        synchronized (SoundService.class) {
            instance = null;
        }
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getActVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void setMusicVolume(int volume) {
        // Flags 0 change the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public interface AlarmSoundServiceInterface {
        void onStartPlay();

        void onStopPlay();
    }
}
