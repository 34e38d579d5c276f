/*
 * Pairs a TopicVo with a String tag. Both fields are final and set only by the constructor, with
 * no null checks.
 */
package com.aldelin.linkage.event;

import com.aldelin.linkage.api.entity.TopicVo;

public class TopicTag {
    public final TopicVo topic;
    public final String tag;

    public TopicTag(TopicVo topic, String tag) {
        this.topic = topic;
        this.tag = tag;
    }
}
