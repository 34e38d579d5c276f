/*
 * Plain holder of a single theme id field; the sender fills it in directly, and it defaults to 0.
 */
package com.aldelin.linkage.eventbus;

/**
 * 当添加话题后
 *
 */

public class EventTopicAdded {

    public long themeId;

}
