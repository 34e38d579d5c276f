/*
 * Has no fields, so a receiver can react only to the arrival of an instance of this type.
 */
package com.aldelin.linkage.eventbus;

/**
 * 会话过期
 *
 */

public class EventSessionExpired {

    public EventSessionExpired() {
    }
}
