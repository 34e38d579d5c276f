package com.aldelin.linkage.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;

/**
 * Button of the action bar's right area: an icon, a text, or both side by side. Its children come
 * from the action_button layout, so it is only used inflated from that layout.
 */
public class ActionButton extends LinearLayout {
    private ImageView iconView;
    private TextView textView;

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        // Nothing is inflated here. The children come from the action_button layout, and the
        // fields are set in onFinishInflate.
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation is finished. Before that, every setter would hit
        // a null field.
        iconView = (ImageView) findViewById(R.id.action_button_icon);
        textView = (TextView) findViewById(R.id.action_button_text);
    }

    /**
     * The icon and the text each stay hidden until they are set.
     */
    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
        // The icon is shown only when set, so a text-only button leaves no empty gap for an icon.
        iconView.setVisibility(VISIBLE);
    }

    /**
     * This changes only the scale type, not visibility. A scale type alone does not reveal the
     * icon.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        iconView.setScaleType(scaleType);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // The text is shown only when set, so an icon-only button takes no room for empty text.
        textView.setVisibility(VISIBLE);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }
}
