/*
 * Shows a full-screen image ad on top of the activity's content view. onApplyAdView uses the
 * content root as the container and passes everything to BaseAdView.initAdvertParams. The
 * onCreateAdvertView hook inflates the layout, sizes the image and loads it through ImageLoader
 * with a Glide listener. If the load fails, the layout is removed and onAdFailed is reported. If
 * it succeeds, a fade-in runs, and only after it ends are touch listeners attached, onAdPresent
 * fired and exposure reported. The image and close button use this view as their touch listener:
 * onTouchViewUp reports image touches through AdEventManager, and the close button removes the
 * layout.
 */
package com.dream.sports.ad.view.interstitial;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dream.sports.ad.R;
import com.dream.sports.ad.util.ImageLoader;
import com.dream.sports.ad.model.AdResponseInfo;
import com.dream.sports.ad.view.AdEventManager;
import com.dream.sports.ad.view.BaseAdListener;
import com.dream.sports.ad.view.BaseAdView;

public class InterstitialAdView extends BaseAdView implements IInterstitialAdView {

    @Override
    public void onApplyAdView(Activity activity, AdResponseInfo.BidInfo bidInfo, BaseAdListener adListener) {
        // With a null activity, mAdContainer keeps whatever value it already had, and that value
        // is still passed to initAdvertParams.
        if (activity != null) {
            mAdContainer = activity.findViewById(android.R.id.content);
        }
        initAdvertParams(activity, bidInfo, mAdContainer, adListener, true);
    }

    @Override
    protected void onCreateAdvertView(int viewWidth, DisplayMetrics displayMetrics) {
        // Removes a layout left over from an earlier showing, so repeated calls replace the
        // overlay instead of stacking copies.
        mAdContainer.removeView(mAdContainer.findViewById(R.id.interstitial_parent));
        // Inflated with attachToRoot false so the container's layout params apply; addView below
        // then appends it as the last, topmost child.
        mAdvertLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.advert_interstitial_layout, mAdContainer, false);
        mAdContainer.setVisibility(View.VISIBLE);
        mAdContainer.addView(mAdvertLayout);
        final ImageView imageView = mAdvertLayout.findViewById(R.id.interstitial_image);
        int imgWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.px_900);
        // 1 / 1.6F is 0.625; it is passed with the fixed px_900 width to adapterAdvertImageSize.
        float imgRatio = 1 / 1.6F;
        adapterAdvertImageSize(imageView, mBidInfo.banner, imgWidth, imgRatio);
        //加载图片
        ImageLoader.loadImage(mActivity, imageView, mBidInfo.banner.url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The overlay is removed before the failure is reported, so an empty layout is not
                // left over the activity; returning false lets Glide still run the target's own
                // error handling.
                mAdContainer.removeView(mAdvertLayout);
                if (null != mAdListener) {
                    mAdListener.onAdFailed(e != null ? e.getMessage() : "图片加载失败");
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Only a ready resource that arrives while isFinalImageSet is false starts the
                // animation; later calls skip straight to return false.
                if (!isFinalImageSet) {
                    if (mAdvertLayout != null) {
                        onAlphaEnterAnim(mAdvertLayout, new AdAnimEndListener() {

                            @Override
                            public void onAnimEnd(Animator animation) {
                                // Touch listeners are attached only after the fade-in ends, so
                                // taps during the animation produce no click or close.
                                imageView.setOnTouchListener(InterstitialAdView.this);
                                mAdvertLayout.findViewById(R.id.interstitial_close).setOnTouchListener(InterstitialAdView.this);
                                if (null != mAdListener) {
                                    mAdListener.onAdPresent();
                                }
                                // Exposure is reported only if the layout is still the content
                                // view's last child; it is not reported if the layout was removed
                                // or another view was added above it during the animation.
                                if (mAdContainer.getChildCount() > 0 && mAdContainer.getChildAt(mAdContainer.getChildCount() - 1) == mAdvertLayout) {
                                    onAdViewExposure();
                                }
                            }
                        });
                    } else {
                        if (mAdListener != null) {
                            mAdListener.onAdFailed("图片加载失败");
                        }
                    }
                    // Set on the failure branch as well, so a later ready resource cannot fire a
                    // second failure or start the animation.
                    isFinalImageSet = true;
                }
                // Returning false lets Glide place the drawable into the ImageView as usual.
                return false;
            }
        });
    }

    @Override
    public void onDestroyAdView() {
        onDestroy();
    }

    @Override
    protected void onTouchViewUp(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.interstitial_image) {
                        // Each press starts from the bid's target; the value returned by
                        // AdEventManager.onTouchAdvert replaces it and is kept for the matching
                        // ACTION_UP.
                        mOriginalTarget = mBidInfo.target;
                        mOriginalTarget = AdEventManager.onTouchAdvert(mActivity, event, mBidInfo, mOriginalTarget, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.interstitial_image) {
                        // On release, the target saved at ACTION_DOWN is passed back in, and the
                        // return value is not used.
                        AdEventManager.onTouchAdvert(mActivity, event, mBidInfo, mOriginalTarget, mAdViewWidth, mAdViewHeight, mReqUserAgent, mPlayingPos);
                        //广告点击回调
                        if (null != mAdListener) {
                            mAdListener.onAdClicked();
                        }
                    } else if (v.getId() == R.id.interstitial_close) {
                        // Closing only detaches the layout. onAdClose reaches only listeners that
                        // are InterstitialAdListener instances; other BaseAdListener
                        // implementations get no close event.
                        mAdContainer.removeView(mAdvertLayout);
                        //广告关闭回调
                        if (null != mAdListener && mAdListener instanceof InterstitialAdListener) {
                            ((InterstitialAdListener) mAdListener).onAdClose();
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // Any exception thrown during touch handling is printed and swallowed, so it does not
            // propagate out of the touch callback.
            ex.printStackTrace();
        }
    }
}
