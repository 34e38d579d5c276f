/*
 * Routes debug, info, warn, error and verbose messages to android.util.Log, and each log method
 * returns at once while DEBUG is false. The tagged methods split long messages into 500-character
 * pieces through splitForLogging and log each piece separately. Overloads without a tag use
 * "Linkage", and overloads that take a Class use its simple name. Debug splits messages longer
 * than 500 characters, while info, warn and error split only above 800, yet all of them cut
 * 500-character pieces.
 */
package com.aldelin.linkage.util;

import android.util.Log;

public class Logger {

    /**
     * 控制开发过程中的日志输出。<br>
     */
    public static final boolean DEBUG = false;

    private static final String TAG = "Linkage";

    /**
     * 日志分段显示时每段的最大长度
     */
    private static final int MAX_SEGMENT_LENGTH = 500;

    public static void logDebug(String message) {
        if (!DEBUG) {
            return;
        }
        logDebug(TAG, message);
    }

    public static void logDebug(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        if (message != null && message.length() > MAX_SEGMENT_LENGTH) {
            // 将日志分段显示
            String[] segments = splitForLogging(message);
            for (String segment : segments) {
                Log.d(tag, segment);
            }
        } else {
            // Null or short messages go straight to Log in a single call.
            Log.d(tag, message);
        }
    }

    /**
     * 对字串进行分段。
     */
    private static String[] splitForLogging(String message) {
        // Example: 1234 characters gives 1234/500 = 2, plus 1 for the remainder, so three
        // segments: 0–500, 500–1000 and 1000–1234.
        String[] segments;
        if (message.length() > MAX_SEGMENT_LENGTH) {
            int segmentCount = message.length() / MAX_SEGMENT_LENGTH;
            if (message.length() % MAX_SEGMENT_LENGTH > 0) {
                segmentCount++;
            }
            segments = new String[segmentCount];
            // Every segment but the last is full length; the last takes whatever remains, from 1
            // to 500 characters.
            for (int i = 0; i < segmentCount - 1; i++) {
                segments[i] = message.substring(i * MAX_SEGMENT_LENGTH, (i + 1) * MAX_SEGMENT_LENGTH);
            }
            segments[segmentCount - 1] = message.substring((segmentCount - 1) * MAX_SEGMENT_LENGTH);
        } else {
            segments = new String[] {message};
        }
        return segments;
    }

    /**
     * 同 {@link #logDebug(String, String)}
     */
    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    public static void logInfo(String message) {
        if (!DEBUG) {
            return;
        }
        logInfo(TAG, message);
    }

    public static void logInfo(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        // Messages of 501 to 800 characters are logged whole here, while longer ones are cut into
        // 500-character pieces.
        if (message != null && message.length() > 800) {
            // 将日志分段显示
            String[] segments = splitForLogging(message);
            for (String segment : segments) {
                Log.i(tag, segment);
            }
        } else {
            Log.i(tag, message);
        }
    }

    public static void logWarn(String message) {
        if (!DEBUG) {
            return;
        }
        logWarn(TAG, message);
    }

    public static void logWarn(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        if (message != null && message.length() > 800) {
            // 将日志分段显示
            String[] segments = splitForLogging(message);
            for (String segment : segments) {
                Log.w(tag, segment);
            }
        } else {
            Log.w(tag, message);
        }
    }

    public static void logError(String tag, String message) {
        if (!DEBUG) {
            return;
        }
        if (message != null && message.length() > 800) {
            // 将日志分段显示
            String[] segments = splitForLogging(message);
            for (String segment : segments) {
                Log.e(tag, segment);
            }
        } else {
            Log.e(tag, message);
        }
    }

    /**
     * The tag is the unqualified class name, so UserSession.class gives "UserSession".
     */
    public static String getTagName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static void logDebug(Class<?> clazz, String message) {
        if (!DEBUG) {
            return;
        }
        logDebug(getTagName(clazz), message);
    }

    public static void logInfo(Class<?> clazz, String message) {
        if (!DEBUG) {
            return;
        }
        logInfo(getTagName(clazz), message);
    }

    public static void logWarn(Class<?> clazz, String message) {
        if (!DEBUG) {
            return;
        }
        logWarn(getTagName(clazz), message);
    }

    public static void logError(Class<?> clazz, String message) {
        if (!DEBUG) {
            return;
        }
        logError(getTagName(clazz), message);
    }

    public static void logVerbose(Class<?> clazz, String message) {
        if (!DEBUG) {
            return;
        }
        Log.v(TAG, message);
    }
}
