/* Stand-in for the emoticon keyboard library com.keyboard (not served by any registry): a small working
   replacement with only the members this app calls. */
package com.keyboard.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.TextView;

/**
 * The emoticon set of the app. Text carries an emoticon as its code, e.g. "[微笑]"; the methods
 * here span each code so that a TextView draws the emoji in its place.
 */
public class EmoticonBuilderProvider {

    private static final String[][] EMOTICONS = {
            {"[微笑]", "\uD83D\uDE0A"},
            {"[大笑]", "\uD83D\uDE04"},
            {"[笑哭]", "\uD83D\uDE02"},
            {"[眨眼]", "\uD83D\uDE09"},
            {"[色]", "\uD83D\uDE0D"},
            {"[亲亲]", "\uD83D\uDE18"},
            {"[得意]", "\uD83D\uDE0E"},
            {"[调皮]", "\uD83D\uDE1C"},
            {"[害羞]", "\uD83D\uDE33"},
            {"[疑问]", "\uD83D\uDE15"},
            {"[无语]", "\uD83D\uDE12"},
            {"[汗]", "\uD83D\uDE13"},
            {"[难过]", "\uD83D\uDE1E"},
            {"[流泪]", "\uD83D\uDE22"},
            {"[大哭]", "\uD83D\uDE2D"},
            {"[生气]", "\uD83D\uDE20"},
            {"[发怒]", "\uD83D\uDE21"},
            {"[惊讶]", "\uD83D\uDE32"},
            {"[惊恐]", "\uD83D\uDE31"},
            {"[睡]", "\uD83D\uDE34"},
            {"[强]", "\uD83D\uDC4D"},
            {"[弱]", "\uD83D\uDC4E"},
            {"[鼓掌]", "\uD83D\uDC4F"},
            {"[OK]", "\uD83D\uDC4C"},
            {"[爱心]", "\u2764"},
            {"[心碎]", "\uD83D\uDC94"},
            {"[玫瑰]", "\uD83C\uDF39"},
    };

    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        return new EmoticonsKeyboardBuilder(EMOTICONS);
    }

    /**
     * Puts the text into the builder (clearing it first), spans its emoticons and shows it.
     */
    public static void setEmoticonText(Context context, TextView textView, String text, SpannableStringBuilder builder) {
        builder.clear();
        if (text != null) {
            builder.append(text);
        }
        spanEmoticons(context, textView, builder);
        textView.setText(builder);
    }

    /**
     * Spans every emoticon code in the builder so that it is drawn as its emoji.
     */
    public static void spanEmoticons(Context context, TextView textView, SpannableStringBuilder builder) {
        for (EmoticonSpan span : builder.getSpans(0, builder.length(), EmoticonSpan.class)) {
            builder.removeSpan(span);
        }
        String text = builder.toString();
        for (String[] emoticon : EMOTICONS) {
            int start = text.indexOf(emoticon[0]);
            while (start >= 0) {
                int end = start + emoticon[0].length();
                builder.setSpan(new EmoticonSpan(emoticon[1]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(emoticon[0], end);
            }
        }
    }

    /**
     * Same as {@link #spanEmoticons}.
     */
    public static void apply(Context context, TextView textView, SpannableStringBuilder builder) {
        spanEmoticons(context, textView, builder);
    }

    /**
     * Draws an emoji in place of the spanned code, in the text's own paint.
     */
    private static class EmoticonSpan extends ReplacementSpan {

        private final String mEmoji;

        EmoticonSpan(String emoji) {
            mEmoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(mEmoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                int bottom, Paint paint) {
            canvas.drawText(mEmoji, x, y, paint);
        }
    }
}
