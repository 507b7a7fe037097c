/*
 * Static helpers over Glide. The four-argument form passes no transformation to the full form,
 * which builds one request and has Glide load it asynchronously into the view.
 */
package com.galmenix.fm.ypylibs.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;

/**
 * Loads images from URLs into image views with Glide.
 */
public class GlideImageLoader {

    public static void displayImage(Context context, ImageView imageView, String url, int placeholderRes) {
        displayImage(context, imageView, url, null, placeholderRes);
    }

    /**
     * The placeholder (0 for none) shows while loading and when the load fails; the
     * transformation may be null.
     */
    public static void displayImage(Context context, ImageView imageView, String url, Transformation<Bitmap> transformation, int placeholderRes) {
        // A missing context or view ends the call without starting a load.
        if (context == null || imageView == null) {
            return;
        }
        // Glide.with ties the request to the context's lifecycle, so loads for a destroyed
        // activity are dropped.
        RequestBuilder<Drawable> request = Glide.with(context).load(url);
        if (placeholderRes != 0) {
            request = request.placeholder(placeholderRes).error(placeholderRes);
        }
        if (transformation != null) {
            request = request.transform(transformation);
        }
        request.into(imageView);
    }
}
