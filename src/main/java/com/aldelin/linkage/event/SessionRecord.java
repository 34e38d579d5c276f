/*
 * An event message that carries start, end and duration times, an int type and a message string,
 * all left at their defaults.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class SessionRecord implements EventMessage {
    public long startTime;
    public long endTime;
    public long duration;
    public int type;
    public String message;
}
