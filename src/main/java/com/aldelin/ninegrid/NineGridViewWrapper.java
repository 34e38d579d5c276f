package com.aldelin.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image cell of a NineGridView; item layouts also use it on its own as a plain ImageView.
 */
public class NineGridViewWrapper extends ImageView {

    /**
     * Adds nothing to ImageView; the three constructors let layouts inflate it, with or without
     * attributes and a style.
     */
    public NineGridViewWrapper(Context context) {
        super(context);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
