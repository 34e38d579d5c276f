package com.aldelin.mobilelibrary.event;

/**
 * 事件标记接口，无成员
 */
public interface IAldelinEvent {
}
