package com.aldelin.linkage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldelin.linkage.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

/**
 * ImageView that loads its picture from a URL through Glide. The default image shows while the
 * picture loads and the error image when it fails or the URL is null; 0 means none.
 */
public class RemoteImageView extends ImageView {

    /**
     * Both resources are read each time a request is built, so set them before setImageUri.
     */
    private int defaultImageResource = R.drawable.custom_default_image_loading;
    private int errorImageResource = R.drawable.custom_default_image_loading;

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResource(int resId) {
        defaultImageResource = resId;
    }

    public void setErrorImageResource(int resId) {
        errorImageResource = resId;
    }

    public void setImageUri(String uri) {
        // Each call starts a new Glide load into this view, replacing the load it had before.
        request(uri).into(this);
    }

    /**
     * Loads the URL past Glide's caches, for a picture that changes under the same address, such
     * as the user's head picture after an upload.
     */
    public void setImageUriWidthSignature(String uri) {
        // A signature from the current time is a new cache key on every call, so the picture is
        // fetched again each time.
        request(uri).signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(this);
    }

    protected DrawableRequestBuilder<String> request(String uri) {
        // Glide.with(getContext()) ties the load to the lifecycle of that context.
        return Glide.with(getContext())
                .load(uri)
                .placeholder(defaultImageResource)
                .error(errorImageResource)
                .dontAnimate();
    }
}
