/*
 * IAldelinEvent holding one public boolean flag, which stays false unless the sender sets it.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

public class EventIsForceScore implements IAldelinEvent{

    /*
     * 强制积分
     */
    public boolean isForceScore;

}
