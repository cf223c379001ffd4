/*
 * Plays a list of voice-note documents one at a time through a single MediaPlayer, with
 * previous/next, play/pause, mute, a volume pop-up, add-to and delete actions. onCreateView reads
 * the playlist and start index from the arguments, builds the controls in init and starts loading
 * the first track through playSound. The prepared, completion and error callbacks then drive
 * playback, while a Timer refreshes the time labels and progress bar every 400 ms on the UI thread
 * during play. The player and timer are shared by all tracks and released in onDestroy; onPause
 * pauses playback, and onFragmentResume starts a track that finished loading while the screen was
 * away. Delete is not carried out here: it navigates back with a bundle flagged by NEED_TO_DELETE.
 */
package com.drarovo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.model.Doc;
import com.drarovo.data.model.Docs;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.VerticalSeekBar;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.DialogFactory;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the VerticalSeekBar listener so that the volume pop-up opened from onClick reports
 * its moves to onProgressChanged.
 */
public class AudioNotesPlayFragment extends BaseFragment implements VerticalSeekBar.OnSeekBarChangeListener {

    private static final String TAG = "AudioNotesPlayFragment";

    /**
     * Bundle key set to true in the result passed back when the user confirms deletion of the
     * current note.
     */
    public static final String NEED_TO_DELETE = "voiceNoteToDelete";
    public static boolean MAKE_WS_CALL = true;

    private TextView soundName;

    private ImageButton playPauseBtn;
    private ImageButton volumeSeekBtn;
    private TextView startTime;
    private TextView endTime;
    private SeekBar playerSeekBar;

    /**
     * Created once in onCreate and reused for every track through reset in playSound; released in
     * onDestroy.
     */
    private MediaPlayer mp;
    private AudioManager audio;
    /**
     * Read from the arguments in onCreateView; position indexes into it for every play, attach and
     * delete action.
     */
    private Docs playlist;

    /**
     * Index of the current track; nextSound and prevSound keep it within 0 to size - 1.
     */
    private int position;
    /**
     * These two flags decide in init which action buttons are hidden.
     */
    private boolean fromEntityObject;
    private boolean froomActionObject;

    /**
     * Read from the arguments on every resume and passed back unchanged in the delete bundle.
     */
    private String entityObjectId;
    /**
     * setTimer replaces timer and timerTask together, and cancelTimer sets both back to null; null
     * means no refresh is running.
     */
    private Timer timer;
    private TimerTask timerTask;
    // Set when the track finished loading while the screen was away; onFragmentResume plays it.
    private boolean playWhenResumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a class with no @Subscribe method, which is why onEvent exists. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mp = new MediaPlayer();
        timer = new Timer();

        audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Makes the hardware volume keys change the same music stream that the mute button and
        // volume pop-up set.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogService.log(TAG, "Current Volume in the audio player" + currentVolume);
        timerTask = new TimerTask() {
            @Override
            public void run() {

                if (mp.isPlaying()){
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateSeekbar();
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        LogService.log(TAG, "An exception occured with the audio media player " +  e.getMessage());
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_play_fragment, container, false);
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(false);

        Bundle bundle = getArguments();
        if(bundle != null) {
            playlist = (Docs) bundle.getSerializable("KEY_AUDIO_NOTES_BUNDLE_ARRAY");
            position = bundle.getInt("KEY_AUDIO_NOTES_BUNDLE_POSITION");
            fromEntityObject = bundle.getBoolean("fromEntityObject");
            froomActionObject = bundle.getBoolean("FROM_ACTION_OBJECT");
        }

        init(v);

        // A track is loaded only when the entry and its URL are non-null; position must already be
        // a valid index into the playlist.
        if ((playlist.get(position) != null) && (playlist.get(position).getUrl() != null)) {
            playSound(playlist.get(position).getUrl(), playlist.get(position).getName());
        }

        return v;
    }

    @Override
    public void onDestroy() {
        ((SlidingFragmentNavigator)fragmentNavigator).setSlidingMenuEnabled(true);
        // Unregister the event when destroying this fragment
        EventBus.getDefault().unregister(this);
        // Stops the refresh task before the player is stopped and released, so that no tick keeps
        // calling into it.
        cancelTimer();

        if (mp != null) {
            mp.stop();
            // Frees the native player; mp keeps its reference, so nothing may use it after this
            // point.
            mp.release();
        }

        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            entityObjectId = bundle.getString("entity_object");
        }
        // The flag is cleared before toggling so the deferred start runs once; toggling starts the
        // prepared, not-yet-playing track.
        if (playWhenResumed) {
            playWhenResumed = false;
            togglePlayPauseSound();
        }
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText("VoiceNote");
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
    }

    @Override
    public void onClick(View v) {
        // The header back button also lands here, because onFragmentResume registers this fragment
        // as the header listener.
        switch (v.getId()) {
            case R.id.audioPlayVolumeSelect:
                // Opens the volume bar anchored to the button, starting at the current music
                // volume, with this fragment receiving its changes.
                DialogFactory.showVolumeBar(volumeSeekBtn,
                        audio.getStreamVolume(AudioManager.STREAM_MUSIC), getActivity(), this);
                break;
            case R.id.audioPlayMute:
                // Sets the volume index to 0; FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from
                // playing its own feedback sound.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                LogService.toast(getActivity(), "Sound set to mute");
                break;
            case R.id.audioPlayNextBtn:
                nextSound();
                break;
            case R.id.audioPlayPlayBtn:
                togglePlayPauseSound();
                break;
            case R.id.audioPlayPreviousBtn:
                prevSound();
                break;
            case R.id.audioPlayAddToBtn:
                Bundle docBundle = new Bundle();

                // Hands the current note's id and the voice-note type to the category chooser.
                docBundle.putString("attachmentId", playlist.get(position).getId());
                docBundle.putString("attachmentType",
                        getActivity().getString(R.string.type_voice_note));

                fragmentNavigator.replaceFragment(AttachChooseCategoryFragment.class, docBundle);
                break;
            case R.id.audioPlayDeleteBtn:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pauses playback, which also stops the refresh timer, before leaving the
                        // screen.
                        if ( mp != null & mp.isPlaying()) {
                            togglePlayPauseSound();
                        }

                        Bundle deleteDocBundle = new Bundle();
                        deleteDocBundle.putString("attachmentId", playlist.get(position).getId());
                        // Sends the index and id of the shown note back to the previous screen,
                        // together with the delete flag and the entity id.
                        deleteDocBundle.putInt("DOC_POSITION", position);
                        deleteDocBundle.putBoolean(NEED_TO_DELETE, true);
                        deleteDocBundle.putString("entity_object", entityObjectId);

                        fragmentNavigator.navigateBack(deleteDocBundle);
                    }
                };

                // Navigation happens only from the dialog's click listener, that is, after the
                // user confirms.
                DialogFactory.showQuestionWarning(getActivity(), "Delete", "Are you sure you want to delete this Voice Note ?", dialogClickListener);
                break;
            case R.id.header_back:
                fragmentNavigator.handleBackPress();
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(View v) {
        ImageButton addToBtn = (ImageButton) v.findViewById(R.id.audioPlayAddToBtn);
        addToBtn.setOnClickListener(this);

        // From an entity object only add-to is hidden; from an action object both add-to and
        // delete are hidden. Delete still gets its listener either way.
        if( fromEntityObject ) {
            addToBtn.setVisibility(View.GONE);
        } else if ( froomActionObject ) { // comming from action object
            addToBtn.setVisibility(View.GONE);
            v.findViewById(R.id.audioPlayDeleteBtn).setVisibility(View.GONE);
        }

        v.findViewById(R.id.audioPlayDeleteBtn).setOnClickListener(this);

		v.findViewById(R.id.audioPlayNextBtn).setOnClickListener(this);
		v.findViewById(R.id.audioPlayPreviousBtn).setOnClickListener(this);
		v.findViewById(R.id.audioPlayMute).setOnClickListener(this);
        
        soundName = (TextView) v.findViewById(R.id.soundName);

		// select all the views in the layout
		playPauseBtn = (ImageButton) v.findViewById(R.id.audioPlayPlayBtn);
		playPauseBtn.setOnClickListener(this);

		volumeSeekBtn = (ImageButton) v.findViewById(R.id.audioPlayVolumeSelect);
		volumeSeekBtn.setOnClickListener(this);
		
		startTime = (TextView) v.findViewById(R.id.audioPlayTimeSpentTxtView);  //elapsed time text
        endTime   = (TextView) v.findViewById(R.id.audioPlayTimeRemainingTxtView);     //remaining time text
        playerSeekBar      = (SeekBar) v.findViewById(R.id.MediaPlayerPlayerSeekBar);  //timeline(seekbar)
        
        // The bar only displays position: updateSeekbar and onCompletion set its progress in
        // milliseconds.
        playerSeekBar.setOnTouchListener(new View.OnTouchListener() { 

              @SuppressLint("ClickableViewAccessibility")
              @Override

              public boolean onTouch(View v, MotionEvent event) {
                    return true;   // consume every touch so the seek bar cannot be dragged
                }
            });
	}

    private void nextSound() {
        // Stops at the last track with no wrap-around; for example, with size 3 and position 2, 3
        // < 3 fails and nothing changes.
        if (position + 1 < playlist.size()) {
            position++;

            // With a null URL the index still moves, but no new track is loaded.
            if (playlist.get(position).getUrl() != null) {
                playSound(playlist.get(position).getUrl(), playlist.get(position).getName());
            }
        }
    }

    private void prevSound() {
        // Stops at index 0; there is no wrap to the end.
        if (position > 0) {
            position--;

            if( playlist.get(position).getUrl() != null) {
                playSound(playlist.get(position).getUrl(), playlist.get(position).getName());
            }
        }
    }

    /**
     * Listeners are set again on the same player for every track. reset() puts the player back to
     * idle, which setDataSource needs after earlier playback. prepareAsync returns at once;
     * onPrepared then starts playback (or, while the screen is away, leaves that to
     * onFragmentResume), sets the bar max to the duration in ms and hides the loading dialog.
     */
    private void playSound(String url, String name) {
        try {

            if (name == null) {
                soundName.setText("Now Playing:  ");
            } else {
                soundName.setText("Now Playing:  " + name);
            }

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaplayer) {
                    LogService.log(TAG, "-- sound prepared");

                    if (isResumed()) {
                        mediaplayer.start();
                    } else {
                        playWhenResumed = true;
                    }
                    // The bar maximum is the duration in ms, the same unit as getCurrentPosition
                    // in updateSeekbar, so progress maps directly.
                    playerSeekBar.setMax(mediaplayer.getDuration());
                    MaterialProgressFactory.hide();
                    // Restarts the refresh now that the player is prepared.
                    setTimer();
                }
            });

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaplayer) {
                    LogService.log(TAG, "-- sound completed");
                    playPauseBtn.setBackgroundResource(R.drawable.selector_btn_audio_play);
                    cancelTimer();

                    // Fills the bar to the end, because the timer has already been cancelled and
                    // may have missed the final stretch.
                    playerSeekBar.setProgress(mp.getDuration());
                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer play, int what, int extra) {
                    MaterialProgressFactory.hide();
                    LogService.log(TAG, "-- sound onError - what : " + what + " , extra : " + extra);
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // resets the button to the play icon and stops the timer.
                    return false;
                }
            });

            LogService.log(TAG, "trying to play " + url);
            // Clears any deferred start left over from an earlier track, so onFragmentResume
            // cannot start the wrong one.
            playWhenResumed = false;
            mp.reset();
            mp.setDataSource(url);
            mp.prepareAsync();
            // The timer runs from the start of loading; its task does nothing until isPlaying is
            // true, so ticks during preparation are harmless.
            setTimer();
            // Shows the pause icon in advance, since playback normally starts as soon as
            // preparation finishes.
            playPauseBtn.setBackgroundResource(R.drawable.selector_btn_audio_pause);
            MaterialProgressFactory.show(getActivity(), "Loading");

        } catch (IOException e) {
            LogService.log(TAG, "an exception occured when trying to start audio playback " +  e.getMessage());
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, and a TimerTask can be scheduled only once, so both
     * are recreated on every call.
     */
    private void setTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        timerTask = new TimerTask() {

            @Override
            public void run() {
                boolean isPlaying = false;

                try {
                    // isPlaying throws IllegalStateException in some player states; a throw is
                    // treated as not playing, and that tick is skipped.
                    isPlaying = mp.isPlaying();
                } catch (IllegalStateException e) {
                    LogService.log(TAG, "An Exception occured during media player. get is playing " + e.getMessage());
                }

                if (isPlaying) {
                    // The task runs on the Timer thread, while views may only be changed on the
                    // main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSeekbar();
                        }
                    });
                }
            }
        };
        // The first run comes with no delay, then one every 400 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 400);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Doc dummyEvent) {
    }

    private void togglePlayPauseSound() {
        // Used both by the play button and by the deferred start in onFragmentResume; start also
        // resumes a paused track.
        if (!mp.isPlaying()) {
            playPauseBtn.setBackgroundResource(R.drawable.selector_btn_audio_pause);
            mp.start();
            setTimer();
            LogService.log(TAG, "sound pausing");
        } else {
            mp.pause();
            playPauseBtn.setBackgroundResource(R.drawable.selector_btn_audio_play);
            LogService.log(TAG, "sound playing");
            cancelTimer();
        }
    }

    /**
     * Worked example: a position of 75,500 ms gives 75 s, shown as 01:15. With a duration of
     * 200,000 ms, (200,000 - 75,500) / 1000 = 124 s, shown as 02:04 remaining. Minutes do not wrap
     * at 60, so 3,725 s shows as 62:05.
     */
    private void updateSeekbar(){
        try {
            int time = mp.getCurrentPosition() / 1000;
            int seconds = time % 60;
            int minutes = time / 60;

            time = (mp.getDuration() - mp.getCurrentPosition()) / 1000;

            int minutesLeft = time / 60;
            int secsLeft = (time % 60);

            // Pads each part below 10 with a leading zero, so that 4 becomes "04".
            String strSecs = ((secsLeft < 10) ? "0" : "") + secsLeft;
            String strMins = ((minutesLeft < 10) ? "0" : "") + minutesLeft;

            String strSecsLapsed = ((seconds < 10) ? "0" : "") + seconds;
            String strMinsLapsed = ((minutes < 10) ? "0" : "") + minutes;

            endTime.setText(strMins + ":" + strSecs);
            startTime.setText(strMinsLapsed + ":" + strSecsLapsed);

            playerSeekBar.setProgress(mp.getCurrentPosition());

        } catch (Exception e) {
            LogService.log(TAG, e.getMessage());
        }
    }

    /**
     * purge removes the cancelled tasks from the timer's queue; nulling both fields makes repeated
     * calls, and a later setTimer, safe.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar vsb, int progress, boolean fromuser) {
        // The progress value is used directly as the stream volume index, so the bar's range has
        // to match the music stream's volume steps.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void onStartTrackingTouch(VerticalSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(VerticalSeekBar seekBar) {

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mp != null) {
            // Only a playing track is paused, and the toggle already cancels the timer; a paused
            // track stays paused when the screen returns.
            if (mp.isPlaying()) {
                togglePlayPauseSound();
                cancelTimer();
            }
        }
    }
}
