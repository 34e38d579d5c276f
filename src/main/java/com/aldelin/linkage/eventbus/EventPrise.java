/*
 * IAldelinEvent carrying infoType (default 0), an informId string and a long num, all assigned
 * directly by the sender.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

public class EventPrise implements IAldelinEvent{

	public int infoType = 0;

	public String informId;

	public long num;

}
