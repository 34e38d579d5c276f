/*
 * Null-tolerant conversions between numbers and text. The OrDefault helpers unbox a wrapper or
 * parse a string, falling back to the default for null or unparsable input. Each OrZero helper
 * delegates to its OrDefault form with zero. The trim and format helpers shape decimal text for
 * display.
 */
package com.aldelin.mobilelibrary.util;

import java.text.DecimalFormat;

public class NumberUtils {
  /**
   * Drops trailing zeros and then a dangling point from the double's text: 3.0 goes "3.0", "3.",
   * "3", while 2.50 prints as "2.5" and stays unchanged.
   */
  public static String trimDoubleString(double doubleValue) {
    String valueString = String.valueOf(doubleValue);
    while (valueString.endsWith("0")) {
      valueString =
          valueString
              .substring(0, valueString.length() - "0".length());
    }
    if (valueString.endsWith(".")) {
      valueString =
          valueString.substring(0,
              valueString.length() - ".".length());
    }
    return valueString;
  }

  /**
   * Same trimming on already formatted text: "12.500" becomes "12.5" and "7.00" becomes "7"; null
   * passes through.
   */
  public static String trimTrailingZeros(String decimalStringValue) {
    if (decimalStringValue == null) {
      return null;
    }
    String valueString = decimalStringValue;
    while (valueString.endsWith("0")) {
      valueString =
          valueString
              .substring(0, valueString.length() - "0".length());
    }
    if (valueString.endsWith(".")) {
      valueString =
          valueString.substring(0,
              valueString.length() - ".".length());
    }
    return valueString;
  }

  /**
   * Falls back for null, avoiding the NullPointerException that plain auto-unboxing would throw.
   */
  public static int integerOrDefault(Integer integerValue, int defaultValue) {
    return integerValue != null ? integerValue : defaultValue;
  }

  public static int integerOrZero(Integer integerValue) {
    return integerOrDefault(integerValue, 0);
  }

  public static long longOrDefault(Long longValue, long defaultValue) {
    return longValue != null ? longValue : defaultValue;
  }

  public static long longOrZero(Long longValue) {
    return longOrDefault(longValue, 0);
  }

  public static float floatOrDefault(Float floatValue, float defaultValue) {
    return floatValue != null ? floatValue : defaultValue;
  }

  public static float floatOrZero(Float floatValue) {
    return floatOrDefault(floatValue, 0);
  }

  public static double doubleOrDefault(Double doubleValue, double defaultValue) {
    return doubleValue != null ? doubleValue : defaultValue;
  }

  public static double doubleOrZero(Double doubleValue) {
    return doubleOrDefault(doubleValue, 0);
  }

  /**
   * Null returns the default without parsing. Text that Integer.valueOf rejects, including
   * out-of-range values and surrounding spaces, prints a stack trace and also returns the default.
   */
  public static int parseIntOrDefault(String intString, int defaultValue) {
    int value = defaultValue;
    try {
      if (intString != null) {
        value = Integer.valueOf(intString);
      }
    } catch (NumberFormatException ne) {
      ne.printStackTrace();
      value = defaultValue;
    }
    return value;
  }

  public static int parseIntOrZero(String intString) {
    return parseIntOrDefault(intString, 0);
  }

  /**
   * Same contract as parseIntOrDefault, over the long range.
   */
  public static long parseLongOrDefault(String longString, long defaultValue) {
    long value = defaultValue;
    try {
      if (longString != null) {
        value = Long.valueOf(longString);
      }
    } catch (NumberFormatException ne) {
      ne.printStackTrace();
      value = defaultValue;
    }
    return value;
  }

  public static long parseLongOrZero(String longString) {
    return parseLongOrDefault(longString, 0);
  }

  /**
   * Float.valueOf trims surrounding whitespace and accepts forms such as "1e3" or "NaN", so fewer
   * strings fall back here than in the integer parsers.
   */
  public static float parseFloatOrDefault(String floatString, float defaultValue) {
    float value = defaultValue;
    try {
      if (floatString != null) {
        value = Float.valueOf(floatString);
      }
    } catch (NumberFormatException ne) {
      ne.printStackTrace();
      value = defaultValue;
    }
    return value;
  }

  public static float parseFloatOrZero(String floatString) {
    return parseFloatOrDefault(floatString, 0);
  }

  public static double parseDoubleOrDefault(String doubleString, double defaultValue) {
    double value = defaultValue;
    try {
      if (doubleString != null) {
        value = Double.valueOf(doubleString);
      }
    } catch (NumberFormatException ne) {
      ne.printStackTrace();
      value = defaultValue;
    }
    return value;
  }

  public static double parseDoubleOrZero(String doubleString) {
    return parseDoubleOrDefault(doubleString, 0D);
  }

  /**
   * Rounds half-even using the default locale's symbols: 0.125 gives "0.12" and 2.5 gives "2.50",
   * and some locales print a comma for the point.
   */
  public static String formatTwoDecimals(double doubleValue) {
    return new DecimalFormat("0.00").format(doubleValue);
  }
}
