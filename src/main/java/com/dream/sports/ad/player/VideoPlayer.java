/*
 * Video view that plays a url or local file path through a MediaPlayer drawing to a
 * VideoTextureView, with an optional VideoController overlay on top. play() builds the player and
 * texture view on first use. Once the surface texture is available, prepareSource sets the source
 * and prepares asynchronously, and MediaPlayer callbacks then move the state through prepared,
 * playing, buffering, completed or error. Every change goes through setState, which notifies the
 * VideoListener, starts or stops the one-second progress timer and updates the controller, in that
 * order. release() frees the player, surface and texture, and by default runs when the window goes
 * GONE.
 */
package com.dream.sports.ad.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
	
	public enum PlayerState {

		STATE_ERROR,
		STATE_IDLE,
		STATE_PREPARING,
		STATE_PREPARED,
		STATE_PLAYING,
		STATE_PAUSED,
		STATE_BUFFERING_PLAYING,
		/**
		 * The two buffering states remember whether playback was running or paused, so buffering
		 * end can return to the right one.
		 */
		STATE_BUFFERING_PAUSED,
		STATE_COMPLETED
	}
	
	private PlayerState state = PlayerState.STATE_IDLE;
	/**
	 * True by default, so the window turning GONE releases everything; a later play() then
	 * rebuilds the player.
	 */
	private boolean releaseOnWindowHidden = true;
	protected VideoController controller;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    
    private VideoListener videoListener;
    private String videoUrl;
    
    /**
     * Kept from the first time the view offers it, so the same texture can be handed back when the
     * view is added again; only release() clears it.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private VideoTextureView textureView;
    
    /**
     * Runs on its own Timer thread; each tick posts through handler, which is bound to the main
     * looper.
     */
    private Timer progressTimer;
    private Handler handler;

	public VideoPlayer(Context context) {
		this(context,null);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		setBackgroundColor(Color.BLACK);
	}
	
	/**
	 * Urls starting with "http", https included, are parsed as they are; anything else is read as
	 * a local file path.
	 */
	private Uri resolveUri(Context context, String url) {
		
		Uri u;
		if(url.startsWith("http")) {
			
			u = Uri.parse(url);
		}
		else {
			File file = new File(url);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				//SDK版本>=24时，通过FileProvider获取本地文件的Uri
				u = FileProvider.getUriForFile(context, context.getPackageName() + ".tv.download.provider", file);
			} else {
				u = Uri.fromFile(file);
			}
		}
		return u;
	}
	
	private void stopProgressTimer() {
		
		if(progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}
	
	/**
	 * Same-state calls return at once, so callbacks never repeat for an unchanged state.
	 */
	private void setState(PlayerState state) {
		if(this.state == state){			
			return;
		}
		
		// Listener callbacks run before this.state is updated, so the PLAYING case can still see
		// PAUSED and report onVideoRestart instead of onVideoPlaying.
		switch(state) {
			case STATE_PREPARING: {				
				if(videoListener != null) {
					videoListener.onVideoPreparing();
				}
				stopProgressTimer();
				break;
			}
			case STATE_PREPARED: {
				if(videoListener != null) {
					videoListener.onVideoPrepared();
				}
				// The prepared listener has already started playback, so progress reporting begins
				// here rather than at PLAYING.
				startProgressTimer();
				break;
			}
			case STATE_PLAYING: {
				if(videoListener != null) {	
					if(this.state == PlayerState.STATE_PAUSED) {
						videoListener.onVideoRestart();
					}
					else {						
						videoListener.onVideoPlaying();
					}
				}
				startProgressTimer();
				break;
			}
			case STATE_PAUSED: {
				if(videoListener != null) {
					videoListener.onVideoPause();
				}
				stopProgressTimer();
				break;
			}
			case STATE_BUFFERING_PLAYING:
			case STATE_BUFFERING_PAUSED: {
				if(videoListener != null) {
					videoListener.onVideoBuffering();
				}
				stopProgressTimer();
				break;
			}	
			case STATE_COMPLETED: {
				if(videoListener != null) {
					// Final progress report, since the timer stops at completion. It comes first,
					// as a listener may release the player on completion.
					videoListener.onVideoPercent(getPosition(), getDuration());
					videoListener.onVideoCompletion();	
				}
				stopProgressTimer();
				break;
			}
			case STATE_ERROR: {
				if(videoListener != null) {
					videoListener.onVideoError();
				}
				stopProgressTimer();
				break;
			}
			case STATE_IDLE: {
				if(videoListener != null) {
					videoListener.onVideoReset();
				}
				stopProgressTimer();
				break;
			}
		}
		this.state = state;
		
		if(controller != null) {
			controller.updateState(state);
		}
	}
	
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			
			// Playback starts as soon as preparing ends; PLAYING follows once MediaPlayer reports
			// the first rendered frame.
			mp.start();
			setState(PlayerState.STATE_PREPARED);
		}
	};
	
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			
			// The texture view lays itself out again only when the size really changes.
			textureView.setVideoSize(width, height);
		}
	};
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			setState(PlayerState.STATE_COMPLETED);
		}
	};
	
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			
			setState(PlayerState.STATE_ERROR);
			// Returning true marks the error handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
	};
	
	private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			
			switch(what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
					// Buffering that starts while paused keeps the paused kind; any other state
					// counts as playing.
					if(state == PlayerState.STATE_PAUSED || state == PlayerState.STATE_BUFFERING_PAUSED) {
						setState(PlayerState.STATE_BUFFERING_PAUSED);
					}
					else {
						setState(PlayerState.STATE_BUFFERING_PLAYING);
					}
					break;
				}					
				case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
					// Buffering end restores the state that buffering interrupted; other states
					// stay as they are.
					if(state == PlayerState.STATE_BUFFERING_PLAYING) {
						setState(PlayerState.STATE_PLAYING);
					}
					else if(state == PlayerState.STATE_BUFFERING_PAUSED) {
						setState(PlayerState.STATE_PAUSED);
					}
					break;
				}
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
					// The first rendered frame marks PLAYING; coming from PREPARED, this reports
					// onVideoPlaying.
					setState(PlayerState.STATE_PLAYING);
					break;
				}
			}
			// Every info event is reported as handled, including ones not listed.
			return true;
		}
	};

	/**
	 * Creates the MediaPlayer once and wires all callbacks before any source is set. It also keeps
	 * the screen on while this view shows.
	 */
	private void initMediaPlayer() {
	  
		setKeepScreenOn(true);
		
	    if(mediaPlayer == null){

	    	mediaPlayer = new MediaPlayer();
	    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    	mediaPlayer.setScreenOnWhilePlaying(true);

			mediaPlayer.setOnPreparedListener(preparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
	    	
	    	mediaPlayer.setOnCompletionListener(completionListener);
	    	mediaPlayer.setOnErrorListener(errorListener);
	    	mediaPlayer.setOnInfoListener(infoListener);
	    }
	}
	
	private void initTextureView() {
		
		if(textureView == null){			
			textureView = new VideoTextureView(getContext());
			textureView.setSurfaceTextureListener(this);
		}
		
		// addView rejects a child that already has a parent, so the view is removed first. Index 0
		// keeps the video beneath the controller overlay, whatever order they are added in.
		removeView(textureView);
		LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		addView(textureView,0,params);
	}
	
	/**
	 * Needs videoUrl and surfaceTexture set. The Surface made on the texture is kept for later
	 * sources until release(). An IOException is printed and sets the error state.
	 */
	private void prepareSource() {
	
		try {
			mediaPlayer.setDataSource(getContext(), resolveUri(getContext(), videoUrl));
			if(surface == null) {
				surface = new Surface(surfaceTexture);
			}
			mediaPlayer.setSurface(surface);
			// Returns at once; preparedListener or errorListener carries on from here.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			setState(PlayerState.STATE_ERROR);
		}
	}
	
	/**
	 * Reports progress to the listener and controller on the main thread, first at once and then
	 * every 1000 ms.
	 */
	private void startProgressTimer() {
		
		if(handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}		
		// Stopping first means only one timer ticks at a time.
		stopProgressTimer();
		
		if(progressTimer == null){
			progressTimer = new Timer();
			progressTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					
					// The TimerTask runs off the main thread, so MediaPlayer is read and views are
					// updated through the main-looper handler.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							
							if(videoListener != null) {
								videoListener.onVideoPercent(getPosition(),getDuration());
							}							
							if(controller != null) {
								controller.updateProgress(getPosition(),getDuration());
							}
						}
					});
				}
			},0,1000);
		}
	}
	
	/**
	 * Has no effect until requestAudioFocus has fetched the AudioManager, which the first play()
	 * does.
	 */
	public void setMute(int streamType, boolean mute){
		
		if(audioManager != null){
			
			audioManager.setStreamMute(streamType, mute);
		}
	}
	
	/**
	 * Empty or null urls are ignored. The first call builds the player and view, and preparing
	 * starts once the surface is available; later calls reset and prepare on the kept surface, or
	 * leave preparing to the surface while it has not come. PREPARING is set first, so a source
	 * that fails at once ends in ERROR.
	 */
	public void play(String url) {

		if (!TextUtils.isEmpty(url)) {
			this.videoUrl = url;
			setState(PlayerState.STATE_PREPARING);
			if (mediaPlayer!=null) {
				// reset() returns the MediaPlayer to its idle state so prepareSource can set a new
				// data source.
				mediaPlayer.reset();
				// Without a texture yet, onSurfaceTextureAvailable prepares later from the
				// videoUrl just stored.
				if (surfaceTexture != null) {
					prepareSource();
				}
			}else{
				initMediaPlayer();
				requestAudioFocus();
				initTextureView();
			}
		}
		
	}
	
	public void requestAudioFocus() {
		
		// Focus is requested on each call, without a change listener; release() abandons it.
		if(audioManager == null ) {
			
			audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
	}
	
	public boolean isBufferingPaused() {
		return state == PlayerState.STATE_BUFFERING_PAUSED;
	}

	public boolean isBufferingPlaying() {
		return state == PlayerState.STATE_BUFFERING_PLAYING;
	}

	public boolean isCompleted() {
		return state == PlayerState.STATE_COMPLETED;
	}
	
	public int getDuration() {
		// Zero until preparing ends, as MediaPlayer has no duration or position to give before
		// then; getPosition follows the same rule.
		if(mediaPlayer == null || state == PlayerState.STATE_IDLE || state == PlayerState.STATE_PREPARING) {
			return 0;
		}
		return mediaPlayer.getDuration();
	}
	
	public int getPosition() {
		if(mediaPlayer == null || state == PlayerState.STATE_IDLE || state == PlayerState.STATE_PREPARING) {
			return 0;
		}
		return mediaPlayer.getCurrentPosition();
	}

	public boolean isError() {
		return state == PlayerState.STATE_ERROR;
	}

	public boolean isIdle() {
		return state == PlayerState.STATE_IDLE;
	}

	public boolean isPaused() {
		return state == PlayerState.STATE_PAUSED;
	}

	public boolean isPlaying() {
		return state == PlayerState.STATE_PLAYING;
	}
	
	/**
	 * Only PLAYING and BUFFERING_PLAYING pause; any other state is left alone.
	 */
	public void pause() {
		
		switch(state) {
			case STATE_PLAYING: {
				mediaPlayer.pause();
				setState(PlayerState.STATE_PAUSED);
				break;
			}				
			case STATE_BUFFERING_PLAYING: {
				mediaPlayer.pause();
				setState(PlayerState.STATE_BUFFERING_PAUSED);
				break;
			}				
		}
	}
	
    /**
     * Plays the stored url from the beginning through play(), which resets or rebuilds the player;
     * a null or empty url does nothing.
     */
    public void restart() {
    	play(videoUrl);
    }
    
    public void release() {
    	
    	// reset() first stops the timer, drops pending progress posts and moves to IDLE while the
    	// MediaPlayer still exists.
    	reset();
    	if(mediaPlayer != null) {
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    	if(audioManager != null) {
    		audioManager.abandonAudioFocus(null);
    	}
    	
    	// The texture view is taken out, then the Surface and texture are freed here, so a later
    	// play() builds fresh ones.
    	removeView(textureView);
    	if(surface != null) {
    		surface.release();
    		surface = null;
    	}
    	if(surfaceTexture != null){
    		surfaceTexture.release();
    		surfaceTexture = null;
    	}
    }

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// On first availability the texture is stored and the pending source is prepared.
		if(surfaceTexture == null){			
			surfaceTexture = surface;
			prepareSource();
		}
		else{
			// When the view is shown again, the kept texture replaces the new one, so the Surface
			// already given to MediaPlayer keeps drawing.
			textureView.setSurfaceTexture(surfaceTexture);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false while a texture is held stops TextureView from releasing it, so it can
		// be reattached; release() frees it instead.
		return surfaceTexture == null;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only GONE triggers release, not INVISIBLE, and the flag can turn this off.
		if(releaseOnWindowHidden && visibility == GONE) {
			release();
		}
	}

	/**
	 * Also used by release(). The controller view is reset before the state change reaches it.
	 */
	public void reset() {
		if(mediaPlayer != null) {
			mediaPlayer.reset();
		}
		if(controller != null) {
			controller.resetView();
		}
		if(handler != null) {
			// Drops progress runnables already queued on the main thread, so no report arrives
			// after the reset.
			handler.removeCallbacksAndMessages(null);
		}
		stopProgressTimer();
		// If the state is already IDLE, setState returns early and onVideoReset is not repeated.
		setState(PlayerState.STATE_IDLE);
	}
	
	/**
	 * Error and completion replay from the start, and PAUSED and BUFFERING_PAUSED restart playback
	 * into their running counterparts. Going from PAUSED to PLAYING reports onVideoRestart. Other
	 * states are ignored.
	 */
	public void resume() {
		switch(state) {
			case STATE_ERROR:
			case STATE_COMPLETED: {
				play(videoUrl);
				return;
			}
			case STATE_PAUSED: {
				mediaPlayer.start();
				setState(PlayerState.STATE_PLAYING);
				break;
			}
			case STATE_BUFFERING_PAUSED: {
				mediaPlayer.start();
				setState(PlayerState.STATE_BUFFERING_PLAYING);
				break;
			}
		}
	}
	
	/**
	 * Swaps the overlay: the old one is removed, and the new one is reset, linked back for clicks
	 * and added above the texture view. The argument must not be null.
	 */
	public void setController(VideoController controller) {
		
		removeView(this.controller);
		this.controller = controller;
		this.controller.resetView();
		this.controller.setVideoPlayer(this);
		LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		addView(this.controller,params);
	}
	
	public void setReleaseOnWindowHidden(boolean releaseOnWindowHidden) {
		this.releaseOnWindowHidden = releaseOnWindowHidden;
	}
	
	public void setVideoListener(VideoListener listener) {
		this.videoListener = listener;
	}

	/**
	 * Stores the url without playing; restart() and resume() later play it.
	 */
	public void setVideoSourceUrl(String url) {
		this.videoUrl = url;
	}
}
