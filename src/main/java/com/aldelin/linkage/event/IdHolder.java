/*
 * An event message that carries one selected id, which starts at -1 until it is assigned.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class IdHolder implements EventMessage {

    public long selectedId = -1;
}
