/*
 * Overlay drawn over a VideoPlayer, made of a cover image, loading spinner, start/pause button,
 * progress bar and replay area, that forwards taps to the player. The player pushes each state
 * change into updateState and a position and duration pair into updateProgress. This view only
 * switches visibility, icons and progress in response. Taps on the button or replay text call
 * restart, pause or resume on the player depending on its state. While playing, the button hides
 * itself after three seconds through a CountDownTimer, and tapping the overlay shows or hides it
 * again.
 */
package com.dream.sports.ad.player;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.sports.ad.R;

public class VideoController extends FrameLayout implements View.OnClickListener{
	
	private ViewGroup replayLayout;
	private TextView replayText;
	
	private ImageView startPauseButton;
	private ProgressBar loadingBar;
	
	private ProgressBar progressBar;
	/**
	 * Whether the button counts as shown for overlay taps. It is set on playing, cleared by the
	 * hide timer or by a tap, and read only by onClick.
	 */
	private boolean controlsShown;
	/**
	 * Created on first use and then reused: startHideTimer cancels and restarts the same instance.
	 */
	private CountDownTimer hideTimer;
	
	private ImageView coverImage;
	private VideoPlayer videoPlayer;
	
	// 1000: normal controller, 1001: controls hidden
	private int controllerType = 1000;
	
	public VideoController(Context context) {
		this(context,null);
	}

	public VideoController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initView();
	}
	
	private void cancelHideTimer(){
		if(hideTimer != null){
			hideTimer.cancel();
		}
	}
	
	/**
	 * Restarts the three-second countdown. Because the tick interval equals the length, onTick has
	 * nothing to do, and onFinish hides the button and clears controlsShown.
	 */
	private void startHideTimer(){
		cancelHideTimer();
		if(hideTimer == null){
			hideTimer = new CountDownTimer(3000,3000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					
				}
				
				@Override
				public void onFinish() {
					
					startPauseButton.setVisibility(View.GONE);
					controlsShown = false;
				}
			};
		}
		hideTimer.start();
	}
	
	/**
	 * Turns milliseconds into a whole percentage; for example, 45000 of 90000 gives 50. A zero
	 * duration gives NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE, then capped at 100),
	 * and negatives clamp to 0.
	 */
	public void updateProgress(int position, int duration) {

		if(controllerType == 1000){			
			int percent = (int) (position * 100f / duration);
			int progress = percent < 0 ? 0 : percent;
			progress = Math.min(progress, 100);
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Called by the player after each state change. In type 1001 only the preparing branch and the
	 * spinner hiding on play or pause take effect.
	 */
	public void updateState(VideoPlayer.PlayerState state) {
		switch(state) {
			case STATE_PREPARING:
			case STATE_PREPARED: {				
				// The cover goes away as soon as loading begins, and any replay area left from an
				// earlier error or completion is cleared.
				coverImage.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				startPauseButton.setVisibility(View.GONE);
				replayLayout.setVisibility(View.GONE);
				
				if(controllerType == 1000){					
					progressBar.setProgress(0);
				}
				break;
			}
			case STATE_PLAYING : {
				
				loadingBar.setVisibility(View.GONE);
				if(controllerType == 1000){
					
					startPauseButton.setVisibility(View.VISIBLE);
					startPauseButton.setImageResource(R.drawable.video_state_pause);
					// Marked shown so that an overlay tap hides it; otherwise the hide timer takes
					// it away after three seconds.
					controlsShown = true;
					startPauseButton.setVisibility(View.VISIBLE);
					startHideTimer();
				}
				break;
			}
			case STATE_PAUSED: {
				
				loadingBar.setVisibility(View.GONE);
				if(controllerType == 1000){					
					// A hide timer still running from playing would take the play button away.
					cancelHideTimer();
					startPauseButton.setVisibility(View.VISIBLE);
					startPauseButton.setImageResource(R.drawable.video_state_play);
				}
				break;
			}
			case STATE_BUFFERING_PLAYING:
			case STATE_BUFFERING_PAUSED: {
				if(controllerType == 1000){					
					// The spinner takes the button's place until buffering ends and the player
					// reports playing or paused.
					loadingBar.setVisibility(View.VISIBLE);
					startPauseButton.setVisibility(View.GONE);
				}
				break;
			}
			case STATE_ERROR: {
				
				if(controllerType == 1000){					
					loadingBar.setVisibility(View.GONE);
					startPauseButton.setVisibility(View.GONE);
					// Error and completion both show the replay area, each with its own label.
					// Tapping the label goes to restart, since onClick sees isError or
					// isCompleted.
					replayLayout.setVisibility(View.VISIBLE);
					replayText.setText("加载失败");
				}
				break;
			}
			case STATE_COMPLETED: {
				
				if(controllerType == 1000){					
					loadingBar.setVisibility(View.GONE);
					startPauseButton.setVisibility(View.GONE);
					replayLayout.setVisibility(View.VISIBLE);
					replayText.setText("重新播放");
					
					// Completion pins the bar at 100, whatever the last progress tick showed.
					progressBar.setProgress(100);
				}
				break;
			}
		}
	}

	
	/**
	 * Inflates the layout into this view and registers this as click listener on the button, the
	 * replay text and the overlay itself; onClick tells them apart by identity.
	 */
	public void initView() {
		
		LayoutInflater.from(getContext()).inflate(R.layout.video_palyer_controller, this, true);
		
		coverImage = findViewById(R.id.video_cover);
		loadingBar = findViewById(R.id.video_loading);
		startPauseButton = findViewById(R.id.video_start_pause);
		progressBar = findViewById(R.id.video_progress);
		replayLayout = findViewById(R.id.video_replay_layout);
		replayText = findViewById(R.id.video_replay_text);
		
		startPauseButton.setOnClickListener(this);
		replayText.setOnClickListener(this);
		
		setOnClickListener(this);
	}
	
	/**
	 * Returns to the look before playback: cover and play icon shown, bar at zero, spinner and
	 * replay hidden, pending auto-hide cancelled. The player calls it from setController and
	 * reset.
	 */
	protected void resetView(){
		
		cancelHideTimer();
		coverImage.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		startPauseButton.setVisibility(View.VISIBLE);
		startPauseButton.setImageResource(R.drawable.video_state_play);
		replayLayout.setVisibility(View.GONE);
	}
	
	public ImageView getImageCover() {
		
		return coverImage;
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == startPauseButton || v == replayText) {
			// Idle, error and completed states start over through restart, which plays the stored
			// url again.
			if(videoPlayer.isIdle() || videoPlayer.isError() || videoPlayer.isCompleted()){
				videoPlayer.restart();
			}
			else if(videoPlayer.isPlaying() || videoPlayer.isBufferingPlaying()) {
				videoPlayer.pause();
			}else if(videoPlayer.isPaused() || videoPlayer.isBufferingPaused()){
				videoPlayer.resume();
			}
		}else if(v == this) {
			
			// Overlay taps only toggle the button while plainly playing or paused; preparing,
			// buffering, error and completion ignore them.
			if(!videoPlayer.isPlaying() && !videoPlayer.isPaused()) {
				return;
			}
			
			if(controllerType == 1000){				
				// Hiding cancels the countdown, and showing restarts it.
				if(controlsShown) {
					startPauseButton.setVisibility(View.GONE);
					cancelHideTimer();
				}
				else {
					startPauseButton.setVisibility(View.VISIBLE);
					startHideTimer();
				}
				controlsShown = !controlsShown;
			}
		}
	}


	/**
	 * Type 1001 hides the button and progress bar at once; nothing here makes them visible again
	 * if the type is later set back.
	 */
	public void setControllerType(int controllerType) {
		this.controllerType = controllerType;
		
		if(controllerType == 1001){
			
			startPauseButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be set before any click; VideoPlayer.setController does this.
	 */
	public void setVideoPlayer(VideoPlayer videoPlayer) {
		this.videoPlayer = videoPlayer;
	}
}
