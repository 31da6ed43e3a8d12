/*
 * Loads a remote image into an ImageView through Glide, shows a solid placeholder color while
 * loading, and skips Glide's transition animation. A null activity or an empty URL loads nothing
 * and reports failure to the optional listener at once. The Glide request is tied to the
 * activity's lifecycle.
 */
package com.dream.sports.ad.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.dream.sports.ad.R;

public class ImageLoader {

    public static void loadImage(Activity activity, ImageView imageView, String url) {
        loadImage(activity, imageView, url, null);
    }

    public static void loadImage(Activity activity, ImageView imageView, String url, RequestListener<Drawable> listener) {
        if (activity == null || TextUtils.isEmpty(url)) {
            if (null != listener) {
                // The listener gets a null exception, model and target with isFirstResource false,
                // and the ImageView keeps whatever it already shows.
                listener.onLoadFailed(null, null, null, false);
            }
            return;
        }
        RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(url)
                .dontAnimate().placeholder(new ColorDrawable(ContextCompat.getColor(activity, R.color.native_image_bg)));
        if (null != listener) {
            requestBuilder = requestBuilder.addListener(listener);
        }
        requestBuilder.into(imageView);
    }
}
