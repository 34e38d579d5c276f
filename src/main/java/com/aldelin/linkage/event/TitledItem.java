/*
 * An event message that carries a title and a long creation time, both left at their defaults.
 */
package com.aldelin.linkage.event;

import com.aldelin.mobilelibrary.event.EventMessage;

/**
 * 带有标题和时间戳
 */
public class TitledItem implements EventMessage {
    public String title;
    public long createTime;
}
