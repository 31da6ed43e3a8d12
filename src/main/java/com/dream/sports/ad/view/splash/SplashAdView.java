/*
 * Shows a full-screen splash ad inside a caller's container, either as an image loaded through
 * ImageLoader or as a video, and reports its lifecycle to the listener. onApplyAdView stores the
 * skip view and handler and passes the rest to BaseAdView.initAdvertParams, while the
 * onCreateAdvertView override inflates the layout and starts the image load or video playback. The
 * image load callback or the first video playing event then calls showAdvertLayout, which fades
 * the layout in, wires touch handling and, for images, starts a one-second countdown on the shared
 * handler that ends in onAdDismissed. Skip taps, video completion, load failure and
 * onDestroyAdView all clear that handler's pending callbacks.
 */
package com.dream.sports.ad.view.splash;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dream.sports.ad.R;
import com.dream.sports.ad.util.ImageLoader;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.BaseAdListener;
import com.dream.sports.ad.view.BaseAdView;

public class SplashAdView extends BaseAdView implements ISplashAdView {

    private Handler mHandler;
    private View mSkipView;
    /**
     * Remaining display time in milliseconds; each countdown tick lowers it by 1000.
     */
    private int mSplashTime = 5000;
    // Counts down once per second, updating the skip text, and dismisses the ad when time runs out
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // Only a skip view that is a TextView with the splash_jump id gets the countdown
            // label, so a caller-supplied skip view with another id keeps its own content.
            if (mSkipView instanceof TextView && mSkipView.getId() == R.id.splash_jump) {
                ((TextView) mSkipView).setText(mActivity.getString(R.string.advert_jump_text, String.valueOf(Math.abs(mSplashTime / 1000))));
            }
            if (mAdListener != null && mAdListener instanceof SplashAdListener) {
                ((SplashAdListener) mAdListener).onAdTimeTick(mSplashTime);
            }
            // Starting at 5000, the ticks report 5000, 4000, ... 0; after the 0 tick the value
            // becomes -1000 and the ad is dismissed instead of rescheduled, so six ticks span
            // about five seconds.
            mSplashTime -= 1000;
            if (mSplashTime < 0) {
                if (mAdListener != null && mAdListener instanceof SplashAdListener) {
                    ((SplashAdListener) mAdListener).onAdDismissed();
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onApplyAdView(Activity activity, AdResponseInfo.BidInfo bidInfo, ViewGroup adContainer,
                              View skipView, BaseAdListener adListener, Handler handler) {
        this.mSkipView = skipView;
        this.mHandler = handler;
        initAdvertParams(activity, bidInfo, adContainer, adListener, true);
    }

    @Override
    protected void onCreateAdvertView(int viewWidth, DisplayMetrics metrics) {
        // Drops a splash layout left from an earlier call so the container never holds two of
        // them.
        mAdContainer.removeView(mAdContainer.findViewById(R.id.splash_parent));

        // Inflated with attachToRoot false so it gets the container's layout params, then added
        // explicitly.
        mAdvertLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.advert_splash_layout, mAdContainer, false);
        mAdContainer.setVisibility(View.VISIBLE);
        mAdContainer.addView(mAdvertLayout);

        if (mSkipView == null) {
            mSkipView = mAdvertLayout.findViewById(R.id.splash_jump);
        }
        View splashLayout = mAdvertLayout.findViewById(R.id.splash_layout);
        // The ratio passed is screen width over height; for example, 1080 / 1920 = 0.5625.
        int splashHeight = adapterAdvertImageSize(splashLayout, mBidInfo.banner,
                viewWidth, metrics.widthPixels / (metrics.heightPixels * 1f));
        // A height close to the screen height is stretched to fill it: for a 1920 px screen and an
        // 1850 px computed height the gap is 70, so if the px_150 dimension exceeds 70 the layout
        // becomes 1920 tall.
        if (Math.abs(metrics.heightPixels - splashHeight) < mActivity.getResources().getDimensionPixelSize(R.dimen.px_150)) {
            ViewGroup.LayoutParams params = splashLayout.getLayoutParams();
            params.height = metrics.heightPixels;
            splashLayout.setLayoutParams(params);
        }

        ImageView adImageView = mAdvertLayout.findViewById(R.id.splash_image);
        // A non-empty videoUrl picks the video path, where no countdown runs and the skip view
        // stays hidden until onVideoPercent shows it.
        if (!TextUtils.isEmpty(mBidInfo.banner.videoUrl)) {
            adImageView.setVisibility(View.GONE);
            mVideoPlayer = mAdvertLayout.findViewById(R.id.splash_video);
            mVideoPlayer.setVisibility(View.VISIBLE);
            mVideoPlayer.setVideoListener(this);
            mVideoPlayer.play(mBidInfo.banner.videoUrl);
            mSkipView.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(mActivity, adImageView, mBidInfo.banner.url,
                    new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // A failed load cancels any pending countdown, then reports failure
                            // with Glide's message or a fixed fallback text; returning false keeps
                            // Glide's own failure handling.
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                            }
                            if (mAdListener != null) {
                                mAdListener.onAdFailed(e != null ? e.getMessage() : "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25");
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            // isFinalImageSet makes the ad appear only once, even if Glide
                            // delivers more than one resource for this request.
                            if (!isFinalImageSet) {
                                if (mAdvertLayout != null) {
                                    showAdvertLayout();
                                } else {
                                    // Without a layout there is nothing to show, so this path
                                    // reports failure the same way a failed load does.
                                    if (mHandler != null) {
                                        mHandler.removeCallbacksAndMessages(null);
                                    }
                                    if (mAdListener != null) {
                                        mAdListener.onAdFailed("\u56fe\u7247\u52a0\u8f7d\u5931\u8d25");
                                    }
                                }
                                isFinalImageSet = true;
                            }
                            // Returning false lets Glide still place the drawable into the image
                            // view.
                            return false;
                        }
                    });
        }
    }

    /**
     * Runs once content is ready, from the image callback or from onVideoPlaying; all setup waits
     * until the fade-in animation has ended.
     */
    private void showAdvertLayout() {
        onAlphaEnterAnim(mAdvertLayout, new BaseAdView.AdAnimEndListener() {
            @Override
            public void onAnimEnd(Animator animator) {
                boolean hasVideo = !TextUtils.isEmpty(mBidInfo.banner.videoUrl);
                // Touch listeners are attached only now, so taps before the ad is visible are not
                // handled.
                mAdContainer.setOnTouchListener(SplashAdView.this);
                mSkipView.setOnTouchListener(SplashAdView.this);
                if (!hasVideo) {
                    mSkipView.setVisibility(View.VISIBLE);
                }
                if (mAdListener != null) {
                    mAdListener.onAdPresent();
                }
                onAdViewExposure();
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }
                // Clears earlier posts so that a repeated call cannot run two countdowns at once.
                mHandler.removeCallbacksAndMessages(null);
                if (!hasVideo) {
                    // Image ads count down from here; video ads end through onVideoCompletion or a
                    // skip tap instead.
                    mHandler.post(mTimeRunnable);
                }
            }
        });
    }

    @Override
    public void onDestroyAdView() {
        // Base teardown runs first; then pending ticks are removed and the handler is dropped so
        // no countdown fires after destruction.
        onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    protected void onTouchViewUp(View touchView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Either the configured skip view or any view with the splash_jump id counts as a
            // skip; the countdown is stopped so it cannot dismiss a second time. Other touches do
            // nothing here.
            if (touchView == mSkipView || touchView.getId() == R.id.splash_jump) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                if (mAdListener != null && mAdListener instanceof SplashAdListener) {
                    ((SplashAdListener) mAdListener).onAdDismissed();
                }
            }
        }
    }

    @Override
    public void onVideoCompletion() {
        super.onVideoCompletion();
        // A finished video ends the ad the same way a skip does.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mAdListener != null && mAdListener instanceof SplashAdListener) {
            ((SplashAdListener) mAdListener).onAdDismissed();
        }
    }

    @Override
    public void onVideoPercent(int position, int duration) {
        super.onVideoPercent(position, duration);
        AdResponseInfo.BannerInfo bannerInfo = mBidInfo.banner;
        // Checked on every progress callback, so the skip view appears as soon as mPlayingPos
        // reaches skipMinTime when the banner allows skipping with skip == 1.
        if (bannerInfo.skip == 1 && mPlayingPos >= bannerInfo.skipMinTime) {
            mSkipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoPlaying() {
        super.onVideoPlaying();
        // Runs showAdvertLayout only while the layout is fully transparent, so later playing
        // events after the fade-in do not repeat it.
        if (mAdvertLayout != null && mAdvertLayout.getAlpha() == 0) {
            showAdvertLayout();
        }
    }

}
