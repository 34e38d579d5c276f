/*
 * An event message that carries one enabled flag, which starts out false.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class SwitchState implements EventMessage {
    public boolean enabled = false;
}
