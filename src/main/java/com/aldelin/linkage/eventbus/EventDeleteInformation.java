/*
 * Mutable IAldelinEvent carrying infoType, which defaults to 0, and an informId string that is
 * null until set.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

public class EventDeleteInformation implements IAldelinEvent{

    public int infoType = 0;

    public String informId;

}
