/*
 * Describes one attachment of an information item: file handle and name, recording length as text,
 * type, thumbnail URL and image size.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class AttachFile implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * IMAGE and RECORD are longs while attachType is an int, and comparisons still work because
     * the int widens to long.
     */
    public static final long IMAGE = 0;
    public static final long RECORD = 1;

    public String id;
    public String informationId;
    //文件句柄id
    public String physicsFullFileName;
    //文件名称
    public String fileName;
    //录音时长
    public String whenLong;
    //文件类型0:图片 1:录音
    public int attachType;
    //文件图片地址
    public String thumbnailImgUrl;
    //图片宽度
    public long imgWidth;
    //图片高度
    public long imgHeight;
}
