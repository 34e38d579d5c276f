/*
 * Builds a run of the SPACE_TEXT string resource whose drawn width, as measured by a TextPaint,
 * approximates a requested width, for padding text in a TextView.
 */
package com.aldelin.linkage.util;

import android.text.TextPaint;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;

public class TextPadder {
    public static final String SPACE_TEXT = App.getApplication().getString(R.string.space4);

    public static String padToWidth(TextView textView, float dpWidth) {
        return buildPadding(textView.getPaint(), dpWidth);
    }

    public static String buildPadding(TextPaint paint, float dpWidth) {
        float spaceWidth = paint.measureText(SPACE_TEXT);

        StringBuilder padding = new StringBuilder();
        while (spaceWidth < dpWidth) {
            padding.append(SPACE_TEXT);
            dpWidth -= spaceWidth;
        }

        // Whole units are added while one still fits. The remainder keeps a proportional, rounded
        // share of the unit's characters: a remainder of half a unit on an n-character unit keeps
        // n/2 + 0.5 characters, rounded down.
        int spaceCount = (int) (SPACE_TEXT.length() * dpWidth / spaceWidth + 0.5f);
        padding.append(SPACE_TEXT.substring(0, spaceCount));
        return padding.toString();
    }
}
