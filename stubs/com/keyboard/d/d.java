/* Stand-in for the emoticon keyboard library com.keyboard (not served by any registry): a small working
   replacement with only the members this app calls. The class and method names are obfuscated ones
   the app calls. */
package com.keyboard.d;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.keyboard.utils.EmoticonBuilderProvider;
import com.keyboard.utils.EmoticonsKeyboardBuilder;

/**
 * Obfuscated spelling of {@link EmoticonBuilderProvider}.
 */
public class d {

    /**
     * The emoticon set for a keyboard, as {@link EmoticonBuilderProvider#getBuilder}.
     */
    public static EmoticonsKeyboardBuilder b(Context context) {
        return EmoticonBuilderProvider.getBuilder(context);
    }

    /**
     * Spans the emoticon codes in the builder, as {@link EmoticonBuilderProvider#spanEmoticons}.
     */
    public static void a(Context context, TextView textView, SpannableStringBuilder builder) {
        EmoticonBuilderProvider.spanEmoticons(context, textView, builder);
    }
}
