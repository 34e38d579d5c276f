/*
 * An event message that carries one checked flag, which starts out false.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class CheckedFlag implements EventMessage {
    public boolean checked = false;
}
