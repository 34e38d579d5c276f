/*
 * Describes one file to upload: name, data, size, duration text, path and dimensions, plus an int
 * type with constants for image and recording.
 */
package com.aldelin.linkage.api.entity;

/**
 * 类说明：上传附件
 */
public class UploadAttach {

    public String fileName;
    public String data;
    public long size;
    public String whenLong;
    public String filePath;
    public long width;
    public long height;
    
    public int type;
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_RECORD = 1;
}
