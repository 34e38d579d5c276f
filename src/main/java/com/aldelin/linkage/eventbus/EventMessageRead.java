/*
 * IAldelinEvent with a message id and an unread count that defaults to -1 rather than 0 when left
 * unset.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

public class EventMessageRead implements IAldelinEvent{

	public long msgId;

	public int unread = -1;
}
