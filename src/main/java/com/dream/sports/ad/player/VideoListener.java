/*
 * Callbacks VideoPlayer makes on its state changes, plus position and duration in milliseconds
 * about once a second and at completion.
 */
package com.dream.sports.ad.player;

public interface VideoListener {
	
	void onVideoCompletion();

	void onVideoBuffering();

	void onVideoError();
	
	void onVideoPlaying();
	
	void onVideoRestart();

	void onVideoPause();

	void onVideoPrepared();

	void onVideoPreparing();
	
	void onVideoReset();
	
	void onVideoPercent(int position,int duration);
}
