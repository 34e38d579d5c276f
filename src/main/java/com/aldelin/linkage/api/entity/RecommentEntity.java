/*
 * Serializable recommended post: publisher details, title, text, view count, type, source and
 * state, publish and resubmit times, image attachments and linked theme content.
 */
package com.aldelin.linkage.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommentEntity implements Serializable {

	public long publishUserId;
	public long informationId = 0;
	public long views;
	public String title;
	public String headerUrl;
	public String nickName;
    public int certifiedType;
	public int infoType;
	public int infoSource;
	public String contentText;
	public int state;
	public int reSubmit;
	public long publishDate;
	public long reSubmitDate;
	public boolean hasImgAttach;
	public ArrayList<AttachFile> imgAttachFiles;
	public long themeContentId;
	public String themeContentName;
	
}
