/*
 * Loads images from a URL into an ImageView through Glide, with four preset request shapes. Each
 * static method builds one Glide request bound to the given context, so loading follows that
 * context's lifecycle. The methods differ in placeholder and error drawables, scaling and
 * animation. The singleton accessor uses double-checked locking, but the load methods are static
 * and need no instance.
 */
package com.aldelin.linkage.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.aldelin.linkage.R;

public final class ImageLoader {

    private static ImageLoader instance;
    /**
     * Both defaults point at the same loading drawable, so a failed load in load4 keeps showing
     * the loading image.
     */
    private static int defaultPlaceholder = R.drawable.custom_default_image_loading;
    private static int defaultError = R.drawable.custom_default_image_loading;

    private ImageLoader() {

    }

    /**
     * 获得ImageLoader实例
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public enum ScaleType {
        FITCENTER, CENTERCROP
    }

    /**
     * type selects fitCenter or centerCrop; apart from that, both branches build the same request
     * with the default placeholder.
     */
    public static void load3(Context context, String url, ImageView imageView, ScaleType type) {
        switch (type) {
            case FITCENTER:
                Glide.with(context)
                        .load(url)
                        .placeholder(defaultPlaceholder)
                        .crossFade()
                        .fitCenter()
                        .dontAnimate()
                        .into(imageView);
                break;
            case CENTERCROP:
                Glide.with(context)
                        .load(url)
                        .placeholder(defaultPlaceholder)
                        .crossFade()
                        .centerCrop()
                        .dontAnimate()
                        .into(imageView);
                break;
        }
    }

    /**
     * Uses the caller's placeholder and sets no error drawable, unlike load4.
     */
    public static void load2(Context context, String url, ImageView imageView, int placeHolderRes) {
        Glide.with(context)
                .load(url)
                .placeholder(placeHolderRes)
                .crossFade()
                .centerCrop()
                .into(imageView);
    }

    public static void load4(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(defaultPlaceholder)
                .error(defaultError)
                .dontAnimate()
                .centerCrop()
                .into(imageView);
    }

    /**
     * The same user-head drawable serves as both the placeholder and the error image.
     */
    public static void loadUserHead(Context context, ImageView imageView, String header_url, int placeHolderRes) {
        Glide.with(context)
                .load(header_url)
                .placeholder(R.drawable.icon_default_user_head)
                .error(R.drawable.icon_default_user_head)
                .centerCrop()
                .into(imageView);
    }

}
