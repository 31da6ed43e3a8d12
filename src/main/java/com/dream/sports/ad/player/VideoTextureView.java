/*
 * TextureView that measures itself to the video's aspect ratio within the parent's limits, so the
 * picture is letterboxed rather than stretched. The player feeds it the size through setVideoSize;
 * until then both sizes are zero and the default measure applies. At 90 or 270 degrees of rotation
 * the width and height specs are swapped.
 */
package com.dream.sports.ad.player;

import android.content.Context;
import android.view.TextureView;

public class VideoTextureView extends TextureView {
	
	private int videoHeight;
	private int videoWidth;

	public VideoTextureView(Context context) {
		super(context);
	}
	
	/**
	 * Equal sizes return early to skip a needless relayout.
	 */
	public void setVideoSize(int videoWidth,int videoHeight) {
		if(this.videoWidth == videoWidth && this.videoHeight == videoHeight){
			return;
		}
		
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		requestLayout();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int widthSpec,heightSpec;
		int width;
		int height;
		
		float rotation = getRotation();
		// Rotated by a quarter turn, the view's width lies along the parent's height, so the specs
		// trade places.
		if(rotation == 90f || rotation == 270f) {
			
			widthSpec = heightMeasureSpec;
			heightSpec = widthMeasureSpec;
		}
		else {
			
			widthSpec = widthMeasureSpec;
			heightSpec = heightMeasureSpec;
		}
		
		// getDefaultSize gives the spec size for EXACTLY or AT_MOST and the video size when
		// unspecified.
		width = getDefaultSize(this.videoWidth, widthSpec);
		height = getDefaultSize(this.videoHeight, heightSpec);
		
		if(this.videoWidth > 0 && this.videoHeight > 0) {
			
			int widthMode = MeasureSpec.getMode(widthSpec);
			int widthSize = MeasureSpec.getSize(widthSpec);
			
			int heightMode = MeasureSpec.getMode(heightSpec);
			int heightSize = MeasureSpec.getSize(heightSpec);
			
			// When both sides are fixed, one side shrinks to keep the ratio. For example, parent
			// 1080x1920 with video 1920x1080 compares 3686400 against 1166400, so height becomes
			// 1166400 / 1920 = 607 and width stays 1080.
			if(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			
				int widthMeasure = this.videoWidth * heightSize;
				int heightMeasure = this.videoHeight * widthSize;
				
				if(widthMeasure < heightMeasure) {	
					width = widthMeasure / this.videoHeight;
				}
				else if(widthMeasure > heightMeasure){
					height = heightMeasure / this.videoWidth;
				}
			}
			else if(widthMode == MeasureSpec.EXACTLY){
			
				// When only the width is fixed, the height follows the ratio unless it overshoots
				// an AT_MOST limit, in which case the width shrinks instead. For example, width
				// 1080, limit 500 and video 1920x1080 give 607, which is over 500, so width
				// becomes 888 and height stays 500.
				int hMeasure = this.videoHeight * width / this.videoWidth;
				if(heightMode != MeasureSpec.AT_MOST || hMeasure <= height) {
					height = hMeasure;
				}
				else{
					width = height * this.videoWidth / this.videoHeight;
				}
			}
			else if(heightMode == MeasureSpec.EXACTLY){
				
				// Same rule with the sides swapped.
				int wMeasure = this.videoWidth * height / this.videoHeight;
				if(widthMode != MeasureSpec.AT_MOST || wMeasure <= width) {
					width = wMeasure;
				}
				else {
					height = width * this.videoHeight / this.videoWidth;
				}
			}
			else{				
				//neither dimension is exact
				int wMeasure = this.videoWidth;
				int hMeasure = this.videoHeight;
				// Starting from the video's own size, scale down to a height limit, then to a
				// width limit, each step keeping the ratio.
				if(heightMode == MeasureSpec.AT_MOST && hMeasure > height) {
					wMeasure = height * wMeasure / hMeasure;
					hMeasure = height;
				}
				
				if(widthMode == MeasureSpec.AT_MOST && wMeasure > width) {
					
					hMeasure = this.videoHeight * width / this.videoWidth;
					wMeasure = width;
				}
				width = wMeasure;
				height = hMeasure;
			}
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void setRotation(float rotation) {
		// onMeasure depends on rotation, so a real change triggers relayout.
		if(rotation != getRotation()) {
			super.setRotation(rotation);
			requestLayout();
		}
	}
}
