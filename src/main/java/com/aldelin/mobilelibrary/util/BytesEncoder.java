package com.aldelin.mobilelibrary.util;

import android.util.Base64;

/**
 * 字节编码
 */
public class BytesEncoder {

    /**
     * Base64 text of the bytes, on one line with no line breaks.
     */
    public static String encode(byte[] bytes) {
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT adds every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
