/*
 * An event message that carries an int status and a long update time, both 0 until assigned.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class StatusRecord implements EventMessage {
    public int status;
    public long updateTime;
}
