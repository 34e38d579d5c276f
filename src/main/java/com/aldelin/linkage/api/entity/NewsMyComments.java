package com.aldelin.linkage.api.entity;

import java.io.Serializable;

/**
 * 我的评论实体
 */
public class NewsMyComments implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * This is the id of the item that was commented on.
	 */
	public  long id;//id  被评论的id
	public  long informationId;//资讯信息id
	public  long newsInformationId;//主题信息id
	public  long commentUserId;//评论人
	public  String commentNickName;//评论人昵称
	public  String commentHeaderUrl;//评论头像
	public  long replyUserId;//被评论人
	public  String replyNickName;//被评论用户昵称
	public  String replyHeaderUrl;//被评论用户头像
	
    public  String describeUrl;//内容介绍
    public  String shareURL;//分享网址
    /**
     * 0 is an ordinary user and 1 is a party member. It defaults to 0 when not sent.
     */
    public  Long certifiedType = 0L; //0 普通用户  1 党员
    public  String contentText;//评论语句
    public  long commentDate;//评论时间
    public  long replyDate;//被评论数时间
    public  String thumbnailUrl;//缩略图url
    public  String  infoTitle;//资讯标题
    /**
     * This is the deletion state of the information item, not of the comment. The comment's own
     * state is delState below.
     */
    public  long inforDelState;//资讯删除状态
    public  long sourceKinds;//资讯标签：原创，转载等
    public  long commentNum;
     /** 评论类别  
	  * 资讯类1-资讯   闲聊2-theme 话题3 活动-4 投票-5 */
    public  long commentType;
    /**
     * Here 0 means added and 1 means deleted.
     */
    public  long delState; //0已添加，1已删除
    public  String isHasRead;//关注的该资讯如果有回复，1有未读，2无未读
    public  int concernState;//是否关注
}
