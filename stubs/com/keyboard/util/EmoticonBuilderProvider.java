/* Stand-in for the emoticon keyboard library com.keyboard (not served by any registry): a small working
   replacement with only the members this app calls. */
package com.keyboard.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

/**
 * Another spelling of {@link com.keyboard.utils.EmoticonBuilderProvider} used by some of the app.
 */
public class EmoticonBuilderProvider {

    /**
     * Puts the text into the builder (clearing it first), spans its emoticons and shows it.
     */
    public static void build(Context context, TextView textView, String text, SpannableStringBuilder builder) {
        com.keyboard.utils.EmoticonBuilderProvider.setEmoticonText(context, textView, text, builder);
    }

    /**
     * Spans every emoticon code in the builder so that it is drawn as its emoji.
     */
    public static void build(Context context, TextView textView, SpannableStringBuilder builder) {
        com.keyboard.utils.EmoticonBuilderProvider.spanEmoticons(context, textView, builder);
    }
}
