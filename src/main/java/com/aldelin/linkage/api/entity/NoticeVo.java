package com.aldelin.linkage.api.entity;

import java.io.Serializable;

public class NoticeVo implements Serializable{

	public  long id;
	public  String title;//标题
	public  String contentText;//内容
	public  String listContentText;//列表文字描述
	public  String noticeReminderText;//提示信息
	/**
	 * 0 means no and 1 means yes. Only notices with 1 appear on the home page.
	 */
	public  long homePageShow;//0否1是显示在首页公告
	public  long closeState;//0否1是可以关闭
	public  String userName;//发布人姓名
	public  String departmentNo;//部门编号主公告区域 U011000000000000
	public  String orgName;//行政区域
	/**
	 * 1 shows as a pie chart and 2 shows as text.
	 */
	public  long noticeType;//处理状态件内需处理事务首页可见 饼图 1饼 2文字
	public  String shareUrl;//分享网址
	/**
	 * Width and height give the size of the large image at androidImgUrl.
	 */
	public  int androidImgWidth;//大图宽度
	public  int androidImgHeight;//大图的高度
	public  String androidImgUrl;//大图的链接地址
	public  long publishDate;//发布时间
}
