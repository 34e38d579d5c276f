/*
 * Logging contract with two methods per level (debug, error, info, verbose, warn): one takes a tag
 * and message, the other adds a Throwable, and both return an int.
 */
package com.aldelin.linkage.common.devices.photoviewlibs.log;

public interface Logger {
    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

}
