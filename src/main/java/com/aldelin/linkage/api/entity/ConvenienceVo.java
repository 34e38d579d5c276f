/*
 * Titled link entry with an Android image URL, Serializable with a fixed serialVersionUID.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class ConvenienceVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id;
    //标题
    public String title;

    //安卓图片
    public String androidImgUrl;

    //链接地址
    public String linkUrl;
}
