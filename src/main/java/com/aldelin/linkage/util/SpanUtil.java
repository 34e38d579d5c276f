/*
 * Wraps a whole string in one foreground-colour span with colour value 0, and returns null for
 * null or empty input.
 */
package com.aldelin.linkage.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class SpanUtil {

    /**
     * This single span instance is attached to every string the class returns.
     */
    private static final ForegroundColorSpan FOREGROUND_SPAN = new ForegroundColorSpan(0);

    public static SpannableString buildSpannable(String str) {
        SpannableString spannableStr = null;
        if (!TextUtils.isEmpty(str)) {
            spannableStr = new SpannableString(str);
            spannableStr.setSpan(FOREGROUND_SPAN, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStr;
    }

}
