package com.aldelin.mobilelibrary.event;

/**
 * 事件消息标记接口，无成员
 */
public interface EventMessage {
}
