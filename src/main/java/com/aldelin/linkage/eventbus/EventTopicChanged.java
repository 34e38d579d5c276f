/*
 * Holds one TopicVo reference, set once in the constructor and exposed as a public final field.
 */
package com.aldelin.linkage.eventbus;

import com.aldelin.linkage.api.entity.TopicVo;

/**
 * 当话题点赞、收藏、删除
 *
 */

public class EventTopicChanged {
    public final TopicVo topicVo;

    public EventTopicChanged(TopicVo topicVo) {
        this.topicVo = topicVo;
    }

}
