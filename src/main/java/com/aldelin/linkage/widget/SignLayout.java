package com.aldelin.linkage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;

/**
 * One day of the sign-in week: a circle for the day and a line leading to the next day. The
 * circle starts as not signed.
 */
public class SignLayout extends LinearLayout {

    private TextView circleView;
    private View lineView;

    public SignLayout(Context context) {
        this(context, null);
    }

    public SignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The orientation and gravity are set in code, so the circle and line sit side by side
        // whatever the XML says.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The layout is attached to this view, so findViewById finds its circle and line straight
        // away.
        LayoutInflater.from(context).inflate(R.layout.layout_sign, this, true);
        circleView = (TextView) findViewById(R.id.sign_circle);
        lineView = findViewById(R.id.sign_line);
    }

    public void setSigned() {
        // Only the background changes, so any number set by setPlusNumber stays.
        circleView.setBackgroundResource(R.drawable.sign_circle_signed);
    }

    /**
     * Marks today while it is not signed yet.
     */
    public void setUnsignedToday() {
        circleView.setBackgroundResource(R.drawable.sign_circle_today);
    }

    /**
     * Shows the bonus points, such as "+6", in the circle.
     */
    public void setPlusNumber(String number) {
        circleView.setText(number);
    }

    public void setLineVisible(boolean visible) {
        // GONE rather than INVISIBLE means a day without a line takes no room for one.
        lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
