/*
 * An event message that carries one int mode, which is 0 until it is assigned.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class ModeHolder implements EventMessage {
    public int mode;
}
