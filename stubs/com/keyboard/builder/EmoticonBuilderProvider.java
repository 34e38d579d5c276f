/* Stand-in for the emoticon keyboard library com.keyboard (not served by any registry): a small working
   replacement with only the members this app calls. */
package com.keyboard.builder;

import android.content.Context;

import com.keyboard.utils.EmoticonsKeyboardBuilder;

/**
 * Another spelling of {@link com.keyboard.utils.EmoticonBuilderProvider} used by some of the app.
 */
public class EmoticonBuilderProvider {

    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        return com.keyboard.utils.EmoticonBuilderProvider.getBuilder(context);
    }
}
