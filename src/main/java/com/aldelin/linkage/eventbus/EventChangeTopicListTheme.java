package com.aldelin.linkage.eventbus;

/**
 * 切换要展示话题所属的主题
 *
 */
public class EventChangeTopicListTheme {

    //主题id
    public long themeContentId;

}
