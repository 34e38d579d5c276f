/*
 * MovementMethodFactory.create hands out a new LocalLinkMovementMethod on each call. Its
 * onTouchEvent maps the touch point to a character offset and acts on the first ClickableSpan
 * there: it selects the span on press and clicks it on release.
 */
package com.aldelin.linkage.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method for text with clickable spans that reports a touch as handled only when it
 * lands on a span, so other touches stay with the views around the text.
 */
public class TextViewFixTouchConsume {

    public static class MovementMethodFactory {

        public static MovementMethod create() {
            return new LocalLinkMovementMethod();
        }
    }

    private static class LocalLinkMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only press and release matter. Every other action returns false, leaving it to the
            // views around the text.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Turns view coordinates into layout coordinates: e.g. a touch at x=50 with 10 px of
            // left padding and no scroll lands at layout x=40.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                // Clearing the selection drops any highlight left by an earlier press on a span.
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0]));
            }
            return true;
        }
    }
}
