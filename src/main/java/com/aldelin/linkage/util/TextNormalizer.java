/*
 * Strips spaces, tabs, CR, form feed and vertical tab before each newline, then collapses three or
 * more newlines into two, so "a \n\n\n\nb" becomes "a\n\nb". Null or empty text is returned as is.
 */
package com.aldelin.linkage.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 文本格式化类
 */
public class TextNormalizer {
    public static String normalizeLineBreaks(String text) {
        if (!TextUtils.isEmpty(text)) {
            text = Pattern.compile("[ \r\t\f\\x0B]+\n").matcher(text).replaceAll("\n");
            text = Pattern.compile("\n\n\n+").matcher(text).replaceAll("\n\n");
        }
        return text;
    }
}
