package com.aldelin.linkage.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流工具类
 */
public class StreamUtils {

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are dropped. A caller that must know whether buffered data was
                // written should close the stream itself.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
