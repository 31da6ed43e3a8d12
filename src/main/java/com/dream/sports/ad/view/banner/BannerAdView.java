/*
 * Shows a banner ad inside a container supplied by the host. onApplyAdView hands the activity, bid
 * info, container and listener to the base class. onCreateAdvertView inflates the banner layout
 * into that container, sizes the image from the container width and loads it. Only once the first
 * image is ready does it run the entry animation; when the animation ends it enables touch,
 * reports presentation and records exposure. Image load failures reach the listener as onAdFailed.
 */
package com.dream.sports.ad.view.banner;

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
import com.dream.sports.ad.view.BaseAdListener;
import com.dream.sports.ad.view.BaseAdView;

/**
 * @Description: Banner广告view
 */
public class BannerAdView extends BaseAdView implements IBannerAdView {

    @Override
    public void onApplyAdView(Activity activity, AdResponseInfo.BidInfo info, ViewGroup container, BaseAdListener listener) {
        // Passes the caller's container, unlike the inspire variant, which passes null because it
        // draws in its own activity.
        initAdvertParams(activity, info, container, listener, true);
    }

    @Override
    public void onDestroyAdView() {
        onDestroy();
    }

    @Override
    protected void onCreateAdvertView(int width, DisplayMetrics metrics) {
        // Clears any earlier banner so repeated creation does not stack layouts in the same
        // container.
        mAdContainer.removeAllViews();
        // Inflated with attachToRoot false so the container's layout params apply, then added
        // explicitly below once the container is visible.
        mAdvertLayout = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.advert_banner_layout, mAdContainer, false);
        mAdContainer.setVisibility(View.VISIBLE);
        mAdContainer.addView(mAdvertLayout);

        ImageView imageView = mAdvertLayout.findViewById(R.id.banner_image);
        // The returned height is kept final because the image callback later uses it for the entry
        // animation.
        final int imageHeight = adapterAdvertImageSize(imageView, mBidInfo.banner, width, 3f);

        ImageLoader.loadImage(mActivity, imageView, mBidInfo.banner.url, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                if (mAdListener != null) {
                    // Glide may pass a null exception, so a fixed message is used in that case.
                    mAdListener.onAdFailed(e != null ? e.getMessage() : "图片加载失败");
                }
                // Returning false lets Glide go on to notify the target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                // The flag is set after the first ready resource, so the animation and the present
                // and exposure callbacks run once even if Glide delivers the image again.
                if (!isFinalImageSet) {
                    if (mAdvertLayout != null) {
                        onScaleOrAlphaAnim(mAdvertLayout, imageHeight, new AdAnimEndListener() {
                            @Override
                            public void onAnimEnd(Animator animation) {
                                // Touch is wired only after the animation, so taps during the
                                // entry animation are not handled as clicks.
                                mAdContainer.setOnTouchListener(BannerAdView.this);
                                if (mAdListener != null) {
                                    mAdListener.onAdPresent();
                                }
                                onAdViewExposure();
                            }
                        });
                    } else if (mAdListener != null) {
                        // With no layout left to animate, the ready image is reported as a failure
                        // instead.
                        mAdListener.onAdFailed("图片加载失败");
                    }
                    isFinalImageSet = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onTouchViewUp(View view, MotionEvent event) {

    }
}
