/*
 * One scrolling text line and the id of the clue it opens.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 滚动信息
 */
public class RollText implements Serializable {
    private static final long serialVersionUID = 1L;
    //线索id，点击打开线索详情
    public long informationId;
    //滚动显示的文字
    public String contentText;
}
