/*
 * Two helpers over Glide load a url or a file path. One shows the picture as it is. The other
 * decodes it as a bitmap, center-crops it and shows it as a circle. Both apply the optional
 * placeholder the same way.
 */
package com.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Loads a picture (url or file path) into an ImageView; the placeholder, when given, shows while
 * it loads and when it fails.
 */
public class GlideUtils {

    public static void showImageView(Context context, Integer placeholder, String url, ImageView imageView) {
        DrawableRequestBuilder<String> request = Glide.with(context).load(url);
        // Null means no placeholder; otherwise the same resource serves both while loading and on
        // error.
        if (placeholder != null) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        request.into(imageView);
    }

    public static void showImageViewToCircle(Context context, Integer placeholder, String url, final ImageView imageView) {
        // asBitmap is needed because setResource below builds the circle from a Bitmap; centerCrop
        // fills the view's bounds first.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap().centerCrop();
        if (placeholder != null) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        request.into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // Overriding setResource replaces the plain bitmap with a rounded drawable;
                // setCircular sets the corner radius to half the shorter side.
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }
}
