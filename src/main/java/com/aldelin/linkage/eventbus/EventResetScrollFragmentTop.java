/*
 * IAldelinEvent carrying a single int top value, which is 0 unless the sender assigns it.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.mobilelibrary.event.IAldelinEvent;

public class EventResetScrollFragmentTop implements IAldelinEvent{

    public int top;
}
