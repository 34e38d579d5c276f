/*
 * An event message that carries an organization id, which starts at 0, and a selected index, which
 * starts at -1.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

public class OrgSelection implements EventMessage {
    public long orgId;
    public int selectedIndex = -1;
}
