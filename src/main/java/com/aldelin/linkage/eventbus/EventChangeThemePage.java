package com.aldelin.linkage.eventbus;

/**
 * 主题页面跳转
 */
public class EventChangeThemePage {

    //主题id
    public long themeContentId;

    public int type;

    /**
     * 主题页面跳转
     * @param themeId        主题ID
     * @param type           主题类型
     */
    public EventChangeThemePage(long themeId, int type) {
        // The ID is stored in themeContentId, not in a field named after the parameter.
        this.themeContentId = themeId;
        this.type = type;
    }
}
