/*
 * Wraps android.util.Log so that each call writes only when DEBUG is true; DEBUG is read once from
 * DebugFlag when the class loads. logDebugLong cuts messages into 500-character pieces with
 * splitMessage and writes them in order.
 */
package com.aldelin.mobilelibrary.util;

import android.util.Log;

import com.aldelin.mobilelibrary.error.DebugFlag;

public class LogUtils {
  private static final String TAG = "Lib_mobile";
  /**
   * Fixed when the class loads, so later changes to the flag do not reach this class.
   */
  public static final boolean DEBUG = DebugFlag.isDebugEnabled();

  private static final int MAX_MESSAGE_LENGTH = 500;

  public static void logInfo(String logMsg) {
    if (DEBUG) {
      Log.i(TAG, logMsg);
    }
  }

  public static void logInfo(String flagName, String logMsg) {
    if (DEBUG) {
      Log.i(flagName, logMsg);
    }
  }

  public static void logDebugLong(String msg) {
    if (DEBUG) {
      String[] msgs = splitMessage(msg);
      for (String s : msgs) {
        Log.d(TAG, s);
      }
    }
  }

  /**
   * Example: 1201 characters give 1201 / 500 = 2, plus 1 for the remainder, so pieces [0,500),
   * [500,1000) and [1000,1201); exactly 1000 gives two pieces, and 500 or fewer gives one.
   */
  private static String[] splitMessage(String msg) {
    String[] msgs = null;
    if (msg.length() > MAX_MESSAGE_LENGTH) {
      int total = msg.length() / MAX_MESSAGE_LENGTH;
      if (msg.length() % MAX_MESSAGE_LENGTH > 0) {
        total += 1;
      }
      msgs = new String[total];
      for (int j = 0; j < total - 1; j++) {
        int startPos = j * MAX_MESSAGE_LENGTH;
        int endPos = (j + 1) * MAX_MESSAGE_LENGTH;
        msgs[j] = msg.substring(startPos, endPos);
      }
      msgs[total - 1] =
          msg.substring((total - 1) * MAX_MESSAGE_LENGTH);
    } else {
      msgs = new String[] { msg };
    }
    return msgs;
  }

  public static void logDebugLong(String flag, String msg) {
    if (DEBUG) {
      String[] msgs = splitMessage(msg);
      for (String s : msgs) {
        Log.d(flag, s);
      }
    }
  }

  public static void logError(String logMsg) {
    if (DEBUG) {
      Log.e(TAG, logMsg);
    }
  }

  public static void logError(String flagName, String logMsg) {
    if (DEBUG) {
      Log.e(flagName, logMsg);
    }
  }

  public static void logWarn(String flagName, String logMsg) {
    if (DEBUG) {
      Log.w(flagName, logMsg);
    }
  }
}
