package com.aldelin.mobilelibrary.util;

/**
 * Used by {@link StringUtils#joinAndDecode(String...)}. No decoding is done here: the text is
 * handed back as given.
 */
public class StringDecoder {

    public String decode(String text) {
        // Returns the very same object, and null stays null.
        return text;
    }
}
