/*
 * Drives a VideoView player screen. setContentView binds the controls, wires the click, seek-bar
 * and MediaPlayer listeners, then starts streaming the Doc's URL. Elapsed and remaining time are
 * not read from the player on each update. They are kept in timeToFinish and videoFullTimeHolder
 * and advanced by a CountDownTimer whose ticks rewrite both time labels and the seek bar.
 * Play/pause, seeking, buffering info events and completion each cancel or restart that countdown
 * so it tracks playback, with the flags firstStart, video_stopped and prev_action_was_buffering
 * choosing between resuming and rebuilding it. setContentView must run before any other method
 * that touches the views or the timer.
 */
package com.drarovo.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drarovo.R;
import com.drarovo.audio.AudioUtil;
import com.drarovo.audio.SoundService;
import com.drarovo.constants.Constants;
import com.drarovo.data.model.Doc;
import com.drarovo.fragments.VideoPlayerFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CountDownTimer;
import com.drarovo.utils.Util;

/**
 * Acts as the click listener for the player buttons and for the three share dialog buttons,
 * dispatching by view id in onClick.
 */
public class VideoPlayer implements OnClickListener {
	/**
	 * Step in milliseconds for the prev/next buttons. It is also added to or subtracted from
	 * timeToFinish so the countdown stays aligned with the seek.
	 */
	private final int		seekTime				= 5000;

	private ImageView		playPause;
	private TextView		startTime;
	private TextView		endTime;
	private SeekBar			playerSeekBar;
	private SeekBar			volumeSeekBar;
	/**
	 * Remaining playback time in ms as tracked by the countdown. tick overwrites it on every
	 * update, and seeks adjust it by hand.
	 */
	private int				timeToFinish;
	/**
	 * Full video length in ms, captured when the countdown is built. Elapsed time is derived as
	 * this value minus the remaining time.
	 */
	private int				videoFullTimeHolder;
	private VideoView		videoView;
	private CountDownTimer	countDownTimer;
	private SoundService	soundService;
	private int				currentPosition;

	private final Doc		video;

	private final Context	ctx;
	/**
	 * Layout size saved when entering full screen and restored when leaving it.
	 */
	private int				optimalWidth;
	private int				optimalHeight;

	private static final String	TAG = "VideoPlayer";
	private Dialog			shareDialog;
	private boolean			fullScreenMode	= false;

	/**
	 * Only records the video and context and opens the sound service. Views are bound later in
	 * setContentView, so no player method may run before that.
	 */
	public VideoPlayer(final Doc video, VideoPlayerFragment mViewFragment) {
		this.video = video;
		LogService.log(TAG, "--- received video url: " + video.getUrl());
		ctx = mViewFragment.getActivity();

		soundService = SoundService.getAlarmSoundService(ctx);
	}

	private final OnErrorListener	mMediaPlayerErrorListener	= new OnErrorListener() {

																	@Override
																	public boolean onError(MediaPlayer mp, int what, int extra) {
																		LogService.log("", "VideoPlayer.mMediaPlayerErrorListener.new OnErrorListener() {...}.onError()");
																		// Only an unknown error whose extra code is a
																		// timeout gets a toast. Returning false reports the
																		// error as unhandled, so the default
																		// VideoView/MediaPlayer handling still runs.
																		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
																			if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {

																				Toast.makeText(ctx, "Server timed out", Toast.LENGTH_LONG).show();
																			}
																		}
																		return false;
																	}
																};

	private final OnSeekBarChangeListener	mVolumeSeekBarChangeListener	= new OnSeekBarChangeListener() {

																				@Override
																				public void onStopTrackingTouch(SeekBar seekBar) {
																					// Volume is applied only when the user releases the
																					// thumb, not while dragging, so the sound service
																					// receives one value per drag.
																					soundService.setMusicVolume(seekBar.getProgress());
																				}

																				@Override
																				public void onStartTrackingTouch(SeekBar seekBar) {
																				}

																				@Override
																				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
																				}

																			};
	private FragmentNavigationListener		fragmentNavigator;

	private final OnSeekBarChangeListener	mVideoPlayerSeekBarChangeListener	= new OnSeekBarChangeListener() {

																					@Override
																					public void onStopTrackingTouch(SeekBar seekBar) {
																						// A released thumb is applied only while playing.
																						// The remaining time becomes duration minus the
																						// chosen position, e.g. a 60000 ms video with the
																						// thumb at 20000 gives 40000. The countdown restarts
																						// from that value before the player seeks.
																						if (videoView.isPlaying()) {
																							timeToFinish = videoView.getDuration() - seekBar.getProgress();
																							countDownTimer.cancel();
																							countDownTimer.start(timeToFinish);
																							playerSeekBar.setProgress(seekBar.getProgress());
																							videoView.seekTo(seekBar.getProgress());
																							if (!videoView.isPlaying()) {
																								videoView.resume();
																								playPause.setImageResource(R.drawable.selector_mediaplayer_pause_btn);
																							}

																						}

																					}

																					@Override
																					public void onStartTrackingTouch(SeekBar seekBar) {
																					}

																					@Override
																					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
																					}

																				};
	/**
	 * Set when playback completes. The next play press then reloads the stream instead of
	 * resuming.
	 */
	private boolean				video_stopped					= false;

	public void dismissShareDialog() {
		if (shareDialog != null && shareDialog.isShowing())
			shareDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.MediaPlayerPlayPauseButton:
				performPlayPause();
				break;

			case R.id.MediaPlayerNextButton:
				performSeekForward();
				break;
			case R.id.MediaPlayerPrevButton:
				performSeekBack();
				break;
			// Cancelling the countdown before leaving stops further ticks from writing to the
			// views after navigation. The cast requires the listener passed to setContentView to
			// be a SlidingFragmentNavigator.
			case R.id.MediaPlayerDoneButton:
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
				break;

			case R.id.MediaPlayerFullScreenButton:
				// Entering full screen first saves the current layout size so the else branch can
				// restore it exactly.
				if (!fullScreenMode) {
					LinearLayout.LayoutParams videoViewParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();

					optimalWidth = videoViewParams.width;
					optimalHeight = videoViewParams.height;

					int watchedWidth = ctx.getResources().getDisplayMetrics().widthPixels;
					int watchedHeight = ctx.getResources().getDisplayMetrics().heightPixels;
					float ratio = ctx.getResources().getDisplayMetrics().density;

					// Screen sizes from the display metrics are already in pixels, e.g. 1080 px
					// stays 1080 at any density.
					videoViewParams.width = watchedWidth;
					videoViewParams.height = watchedHeight;
					videoView.setFitsSystemWindows(true);
					videoView.setLayoutParams(videoViewParams);

					fullScreenMode = true;
				} else {
					LinearLayout.LayoutParams videoViewParams = (LinearLayout.LayoutParams) videoView.getLayoutParams();
					videoViewParams.width = optimalWidth;
					videoViewParams.height = optimalHeight;
					videoView.setFitsSystemWindows(true);
					videoView.setLayoutParams(videoViewParams);
					fullScreenMode = false;
				}

				// Forces a redraw so the new layout size takes effect on screen.
				videoView.invalidate();
				break;

			// The three share dialog buttons reuse this listener. Add-to and delete delegate to
			// the interface set through setVideoPlayerInterface and then close the dialog.
			case R.id.ShareDialogMail:
				Util.shareInEmail(ctx, video.getShareUrl(), ctx.getString(R.string.type_video));
				break;
			case R.id.ShareDialogAddToButton:
				videoPlayerInterface.doAddTo();
				shareDialog.dismiss();
				break;
			case R.id.ShareDialogDelete:
				videoPlayerInterface.doDelete();
				shareDialog.dismiss();
				break;

		}
	}

	/**
	 * Releases the sound service and clears the field. The volume methods use that field, so they
	 * must not run after this.
	 */
	public void onDestroy() {
		soundService.close();
		soundService = null;

	}

	/**
	 * Restarts the countdown from the full length minus the player's current position, e.g. a
	 * 90000 ms video at 30000 ms restarts at 60000. A countdown must already exist from an earlier
	 * start.
	 */
	public void resumeMediaPlayer() {
		videoView.start();
		countDownTimer.start(videoFullTimeHolder - videoView.getCurrentPosition());
		playPause.setImageResource(R.drawable.selector_mediaplayer_pause_btn);
	}

	/**
	 * widthRatio scales the fixed bottom-bar sizes on large screens, e.g. a ratio of 2 gives 1100
	 * by 240 px with a 100 px bottom margin. The share dialog is created and shown at once. All
	 * views are looked up before listeners attach, and streaming starts only in the last step.
	 */
	public void setContentView(View mediaPlayerLayoutView, float widthRatio, FragmentNavigationListener fragmentNavigationListener) {
		fragmentNavigator = fragmentNavigationListener;
		playPause = (ImageView) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerPlayPauseButton);
		shareDialog = showShareDialog();
		mediaPlayerLayoutView.findViewById(R.id.MediaPlayerPrevButton).setOnClickListener(this);
		mediaPlayerLayoutView.findViewById(R.id.MediaPlayerNextButton).setOnClickListener(this);
		mediaPlayerLayoutView.findViewById(R.id.MediaPlayerDoneButton).setOnClickListener(this);
		mediaPlayerLayoutView.findViewById(R.id.MediaPlayerFullScreenButton).setOnClickListener(this);
		startTime = (TextView) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerStartTimeTextView);
		endTime = (TextView) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerEndTimeTextView);
		playerSeekBar = (SeekBar) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerPlayerSeekBar);
		volumeSeekBar = (SeekBar) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerVolumeSeekBar);
		videoView = (VideoView) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerVideoView);

		RelativeLayout topButtonContainer = (RelativeLayout) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerTopButtonContainer);
		LinearLayout bottomButtonContainer = (LinearLayout) mediaPlayerLayoutView.findViewById(R.id.MediaPlayerBottomButtonContainer);

		if (Constants.IS_LARGE) {
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams((int) (550 * widthRatio), (int) (120 * widthRatio));
			llp.setMargins((int) (5 * widthRatio), (int) (5 * widthRatio), (int) (5 * widthRatio), (int) (50 * widthRatio));
			llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bottomButtonContainer.setLayoutParams(llp);
		}

		// Alpha 150 of 255 leaves both bar backgrounds partly transparent over the video.
		topButtonContainer.getBackground().setAlpha(150);
		bottomButtonContainer.getBackground().setAlpha(150);
		playerSeekBar.setOnSeekBarChangeListener(mVideoPlayerSeekBarChangeListener);
		volumeSeekBar.setOnSeekBarChangeListener(mVolumeSeekBarChangeListener);
		playPause.setOnClickListener(this);
		videoView.setOnCompletionListener(mMediaPlayerCompletionListener);
		addInfoListener();
		videoView.setOnErrorListener(mMediaPlayerErrorListener);

		initVolumeSeekBar();

		initVideoPlayer();
	}

	private void configureAndStartPlayer() {
		// Resuming after mid-play buffering keeps the existing countdown and remaining time;
		// other events during playback leave the running countdown alone, and the last branch
		// treats the event as a fresh start.
		if (prev_action_was_buffering) {
			if (countDownTimer != null) {
				countDownTimer.start(timeToFinish);
				// The flag is cleared only when a countdown exists. tick skips all updates while
				// the flag is set.
				prev_action_was_buffering = false;
			}

			MaterialProgressFactory.hide();
		} else if (countDownTimer != null && !firstStart && !video_stopped) {
			MaterialProgressFactory.hide();
		} else {
			// Fresh start: clears the stop flag, reads the duration and builds a new countdown
			// over it.
			video_stopped = false;
			playPause.setImageResource(R.drawable.selector_mediaplayer_pause_btn);
			timeToFinish = videoView.getDuration();
			videoFullTimeHolder = timeToFinish;
			// The seek bar maximum stops 1000 ms short of the duration, e.g. a 60000 ms video
			// gives a maximum of 59000.
			playerSeekBar.setMax(videoFullTimeHolder - 1000);

			// Built with the remaining time and 1000L. Its ticks are forwarded to tick, which
			// updates the labels and the seek bar.
			countDownTimer = new CountDownTimer(timeToFinish, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					VideoPlayer.this.tick(millisUntilFinished);
				}

				@Override
				public void onFinish() {
					// do nothing
				}
			};
			MaterialProgressFactory.hide();
			startTimer();
		}
	}

	/**
	 * Performs the same fresh-start setup as the last branch of configureAndStartPlayer: clears
	 * the stop flag, hides the progress indicator, reads the duration, builds a countdown and
	 * starts it.
	 */
	private final OnPreparedListener	mMediaPlayerPreparedListener	= new OnPreparedListener() {

																		@Override
																		public void onPrepared(MediaPlayer mp) {
																			video_stopped = false;
																			MaterialProgressFactory.hide();
																			playPause.setImageResource(R.drawable.selector_mediaplayer_pause_btn);
																			timeToFinish = videoView.getDuration();
																			videoFullTimeHolder = timeToFinish;
																			playerSeekBar.setMax(videoFullTimeHolder - 1000);

																			countDownTimer = new CountDownTimer(timeToFinish, 1000L) {

																				@Override
																				public void onTick(long millisUntilFinished) {
																					VideoPlayer.this.tick(millisUntilFinished);
																				}

																				@Override
																				public void onFinish() {
																					// do nothing
																				}
																			};
																			startTimer();
																		}
																	};

	private final OnCompletionListener	mMediaPlayerCompletionListener	= new OnCompletionListener() {

																		@Override
																		public void onCompletion(MediaPlayer mp) {
																			LogService
																					.log("",
																							"VideoPlayer.mMediaPlayerCompletionListener.new OnCompletionListener() {...}.onCompletion()");
																			MaterialProgressFactory.hide();
																			// Stops playback and resets the controls to the
																			// start, showing the total length in the end label.
																			// Setting video_stopped makes the next play press
																			// reload the stream through startVideo. Clearing the
																			// buffering flag keeps tick from staying muted.
																			videoView.stopPlayback();
																			if (countDownTimer != null) {
																				countDownTimer.cancel();
																			}
																			playerSeekBar.setProgress(0);
																			playPause.setImageResource(R.drawable.selector_mediaplayer_play_btn);
																			startTime.setText("00:00");
																			endTime.setText("" + AudioUtil.milliSecondsToTimer(videoFullTimeHolder));
																			video_stopped = true;
																			prev_action_was_buffering = false;
																		}
																	};
	/**
	 * Stays true until startTimer first runs. Buffering seen before then counts as initial
	 * loading, not a mid-play stall.
	 */
	private boolean						firstStart						= true;
	/**
	 * Set when buffering starts after the first start. While it is set, tick skips all updates and
	 * configureAndStartPlayer resumes the old countdown instead of building a new one.
	 */
	private boolean						prev_action_was_buffering		= false;
	private VideoPlayerInterface		videoPlayerInterface;

	public void setVideoPlayerInterface(VideoPlayerInterface videoPlayerInterface) {
		this.videoPlayerInterface = videoPlayerInterface;
	}

	/**
	 * The annotation exempts this call from lint's API-level check, since
	 * VideoView.setOnInfoListener needs API 17.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void addInfoListener() {
		videoView.setOnInfoListener(mMediaPlayerInfoListener);
	}

	private final OnInfoListener	mMediaPlayerInfoListener	= new OnInfoListener() {

																@Override
																public boolean onInfo(MediaPlayer mp, int what, int extra) {

																	/*
																	 * Buffering on the first start is told apart from buffering that happens later,
																	 * e.g. after seeking or replaying.
																	 */
																	MaterialProgressFactory.hide();

																	if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
																		MaterialProgressFactory.show(ctx, "Buffering...");
																		if (!firstStart && !video_stopped) {
																			prev_action_was_buffering = true;

																		}
																		// Cancelling the countdown during buffering leaves
																		// timeToFinish at its last tick value, and
																		// configureAndStartPlayer resumes from there.
																		if (!video_stopped && countDownTimer != null) {
																			countDownTimer.cancel();
																		}
																	}

																	else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
																		configureAndStartPlayer();
																		LogService.log(TAG, "BUFEND");
																	}

																	else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
																		LogService.log(TAG, "LAGGING");
																		Toast.makeText(ctx, "The video is too complex for the decoder: it can't decode frames fast enough. Possibly only the audio plays fine at this stage",
																				Toast.LENGTH_LONG).show();
																	}

																	else {
																		// Any other info code also goes through
																		// configureAndStartPlayer. On the first such event
																		// no countdown exists yet, so it builds and starts
																		// one.
																		LogService.log(TAG, "ELSE");
																		configureAndStartPlayer();
																	}

																	return false;
																}

															};

	/**
	 * The volume bar's range and starting position come from the sound service.
	 */
	private void initVolumeSeekBar() {
		volumeSeekBar.setMax(soundService.getMaxVolume());
		volumeSeekBar.setProgress(soundService.getActVolume());
	}

	private void performPlayPause() {
		LogService.log(TAG, "soundService.isPlaying : " + videoView.isPlaying());
		if (videoView.isPlaying()) {
			playPause.setImageResource(R.drawable.selector_mediaplayer_play_btn);
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			videoView.pause();
		} else {
			// After completion the stream is reloaded from its URL. Otherwise the paused countdown
			// resumes and the player continues.
			if (video_stopped) {
				startVideo();
				shareDialog.hide();
			} else {
				if (countDownTimer != null) {
					// The test reduces to timeToFinish being exactly 1 ms. In that case the
					// countdown restarts from the full length; otherwise it restarts from the
					// remaining time.
					if (videoFullTimeHolder - timeToFinish == videoFullTimeHolder - 1) {
						countDownTimer.start(videoFullTimeHolder);
					} else {
						countDownTimer.start(timeToFinish);
					}
				}

				playPause.setImageResource(R.drawable.selector_mediaplayer_pause_btn);
				videoView.start();
			}
		}
	}

	private void performSeekBack() {
		currentPosition = videoView.getCurrentPosition();
		// A full 5 s step back adds 5 s to the remaining time; near the start, e.g. at 3000 ms, it
		// seeks to 0 and the remaining time becomes the full length. The countdown runs only
		// while playing.
		if (currentPosition - seekTime >= 0) {
			videoView.seekTo(currentPosition - seekTime);
			timeToFinish = timeToFinish + seekTime;
		} else {
			videoView.seekTo(0);
			timeToFinish = videoFullTimeHolder;
		}
		if (countDownTimer != null && videoView.isPlaying()) {
			countDownTimer.start(timeToFinish);
		}
	}

	/**
	 * Seeking forward only acts while playing. A 5 s step that stays within the duration takes 5 s
	 * off the remaining time, e.g. 30000 ms left becomes 25000. A step past the end seeks to the
	 * end and restarts the countdown at zero.
	 */
	private void performSeekForward() {
		currentPosition = videoView.getCurrentPosition();
		if (videoView.isPlaying()) {
			if (currentPosition + seekTime <= videoView.getDuration()) {
				videoView.seekTo(currentPosition + seekTime);
				timeToFinish = timeToFinish - seekTime;
				countDownTimer.start(timeToFinish);
			} else {
				videoView.seekTo(videoView.getDuration());
				countDownTimer.start(0L);

			}
		}
	}

	/**
	 * Builds the share dialog with its three buttons routed to onClick and shows it immediately.
	 * The caller stores the returned instance in the shareDialog field.
	 */
	private Dialog showShareDialog() {
		Dialog shareDialog = new Dialog(ctx, R.style.NewDialog);
		shareDialog.setContentView(R.layout.share_dialog);

		View shareDialogMailButton = shareDialog.findViewById(R.id.ShareDialogMail);
		View shareDialogDeleteButton = shareDialog.findViewById(R.id.ShareDialogDelete);

		shareDialogMailButton.setOnClickListener(this);
		shareDialogDeleteButton.setOnClickListener(this);
		shareDialog.findViewById(R.id.ShareDialogAddToButton).setOnClickListener(this);

		shareDialog.show();

		return shareDialog;
	}

	private void startTimer() {
		// Clearing firstStart here makes any later buffering count as a mid-play stall.
		firstStart = false;
		countDownTimer.start(timeToFinish);
	}

	/**
	 * Used for the first load and for replay after completion. The dialog is dismissed and the
	 * buffering indicator shown before the stream is opened, and an info event or preparation
	 * hides the indicator again.
	 */
	private void startVideo() {
		shareDialog.dismiss();
		MaterialProgressFactory.show(ctx, "Buffering...");
		videoView.setVideoURI(Uri.parse(video.getUrl()));
		videoView.setVideoPath(video.getUrl());
		videoView.start();
	}

	/**
	 * Requires a countdown to exist, so playback must have started at least once.
	 */
	public void stopMediaPlayer() {
		videoView.pause();
		countDownTimer.cancel();
	}

	public void updateVolumeSeekBar(int step) {
		// Moves only the bar, offset by step from the service's current volume. A programmatic
		// change does not fire onStopTrackingTouch, so the service volume itself is left
		// unchanged.
		volumeSeekBar.setProgress(soundService.getActVolume() + step);
	}

	private void initVideoPlayer() {
		videoView.setVisibility(View.VISIBLE);
		startVideo();
	}

	/**
	 * Skipped entirely while mid-play buffering is flagged. Example with a 125000 ms video and
	 * 65500 ms left: elapsed is 59500 ms, truncated to 59 s and shown as 00:59. Remaining is 65 s,
	 * shown as -01:05. The seek bar takes the player's real position.
	 */
	private void tick(long millisUntilFinished) {
		if (!prev_action_was_buffering) {
			int timeToFinishSeconds = ((int) millisUntilFinished) / 1000;
			// Storing the tick value keeps timeToFinish current, so pause, seek and buffering all
			// resume from the last tick.
			timeToFinish = (int) (millisUntilFinished);

			int finishedPartSecondsTime = (int) (videoFullTimeHolder - millisUntilFinished) / 1000;
			int minutes = finishedPartSecondsTime / 60;
			int seconds = finishedPartSecondsTime - minutes * 60;
			startTime.setText((minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : "" + seconds));

			int timeToFinishMinutes = timeToFinishSeconds / 60;
			int timeToFinishSecondsPart = timeToFinishSeconds - timeToFinishMinutes * 60;
			endTime.setText("-" + (timeToFinishMinutes < 10 ? "0" + timeToFinishMinutes : timeToFinishMinutes) + ":"
					+ (timeToFinishSecondsPart < 10 ? "0" + timeToFinishSecondsPart : timeToFinishSecondsPart));
			playerSeekBar.setProgress(videoView.getCurrentPosition());
		}
	}

	/**
	 * Callbacks for the share dialog's add-to and delete buttons, supplied by the owner through
	 * setVideoPlayerInterface.
	 */
	public interface VideoPlayerInterface {
		public void doDelete();

		public void doAddTo();
	}

}
