/*
 * Sends taps on the text either to the ClickableSpan under the finger or to a stored click
 * listener. setOnClickListener keeps the listener here instead of handing it to View, so clicks
 * arrive only through handleTouch. A press held longer than the long-press timeout does not count
 * as a click, and the super touch handling still runs with its result combined.
 */
package com.aldelin.linkage.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * @ 文字链接
 */
public class CustomTextView extends TextView {
    private OnClickListener clickListener;

    /**
     * Time of the last ACTION_DOWN that hit a link or the listener path; -1 until the first such
     * press.
     */
    private long lastPressTime = -1L;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        CharSequence text = getText();
        // Link handling needs Spannable text; plain text is wrapped so the click listener still
        // gets its clicks.
        if (text instanceof Spannable || clickListener != null) {
            handled = handleTouch(this, text instanceof Spannable ? (Spannable) text : new SpannableString(text), event);
        }

        // super.onTouchEvent runs even when the touch was handled here, and a true result from
        // either one consumes the event.
        return super.onTouchEvent(event) || handled;
    }

    private boolean handleTouch(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point into layout coordinates by removing padding and adding
            // scroll, so it maps to the right line and character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at off returns the spans covering that character; only the first one
            // is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // If the release comes longer than the long-press timeout after the DOWN, it
                    // is not a click and false is returned.
                    if (System.currentTimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                        return false;
                    }

                    link[0].onClick(widget);

                    // prevent blue select
                    Selection.removeSelection(buffer);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    // Selecting the span's text while pressed highlights the link; the highlight
                    // is cleared on release.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastPressTime = System.currentTimeMillis();
                }
                return true;
            } else if (clickListener != null) {
                if (action == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                        return false;
                    }

                    Selection.removeSelection(buffer);

                    clickListener.onClick(this);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    lastPressTime = System.currentTimeMillis();
                }
                return true;
            }
        }
        // Other actions such as ACTION_MOVE, and touches that hit no link when there is no
        // listener, return false.
        return false;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored only, not passed to super, so View's own click handling never sees it.
        clickListener = l;
    }
}
