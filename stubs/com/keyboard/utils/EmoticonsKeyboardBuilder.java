/* Stand-in for the emoticon keyboard library com.keyboard (not served by any registry): a small working
   replacement with only the members this app calls. */
package com.keyboard.utils;

/**
 * The emoticon set an {@link com.keyboard.EmoticonsKeyBoardLayout} offers.
 */
public class EmoticonsKeyboardBuilder {

    private final String[][] mEmoticons;

    public EmoticonsKeyboardBuilder(String[][] emoticons) {
        mEmoticons = emoticons;
    }

    /**
     * Pairs of the code written into the text and the emoji shown for it.
     */
    public String[][] getEmoticons() {
        return mEmoticons;
    }
}
