package com.aldelin.linkage.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.aldelin.linkage.R;
import com.bumptech.glide.DrawableRequestBuilder;

/**
 * RemoteImageView for head pictures: the loaded picture is cropped to a circle by CircleCrop, and
 * the default head icon shows while loading and on failure.
 */
public class RemoteCircleImageView extends RemoteImageView {

    public RemoteCircleImageView(Context context) {
        super(context);
        init();
    }

    public RemoteCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // These run after the super constructor, so they replace RemoteImageView's defaults. They
        // apply to every load requested afterwards.
        setDefaultImageResource(R.drawable.icon_default_user_head);
        setErrorImageResource(R.drawable.icon_default_user_head);
    }

    @Override
    protected DrawableRequestBuilder<String> request(String uri) {
        // CircleCrop is added to the base request, so the placeholder, error image and no-fade
        // setting all stay.
        return super.request(uri).transform(new CircleCrop(getContext()));
    }
}
