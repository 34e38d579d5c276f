/*
 * An event message that carries a title, a timestamp and a count, which starts explicitly at 0.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

/**
 * 带有标题和时间戳
 */
public class TimedTitle implements EventMessage {
    public String title;
    public long timestamp;
    public int count = 0;
}
