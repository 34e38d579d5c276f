/*
 * Holds one information item as public fields, plus static helpers that map its state and delState
 * to a string, colour and background resource. Each helper checks delState first, and 1 overrides
 * any state; otherwise states 0 to 3 each get their own resource. The one-argument overloads pass
 * delState 0. Out-of-range states differ: the string helper gives R.string.unknow, while the
 * colour and background helpers fall back to the state-0 resources.
 */
package com.aldelin.linkage.api.entity;

import com.aldelin.linkage.R;

import java.io.Serializable;

public class Information implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * INFOTYPE_CLUE and INFOTYPE_CLUE_ADD_TODATY are both 0, so they cannot both be case labels in
     * one switch.
     */
    public static final int INFOTYPE_CLUE = 0;//线索
    public static final int INFOTYPE_CLUE_ADD_TODATY = 0;//添加
    public static final int INFOTYPE_CLUE_CLOSED_TODATY = 2;//已办结
    public static final int INFOTYPE_NOTICE = 1;//公示

    public static final int INFOTYPE_NOTICE_APP = 99;//app使用

    public static final int INFOTYPE_TOPIC = 5;//话题

    // 平安家园
    public static final int INFOTYPE_NOTICE_PEACE = 4;// 民意调查

    public static final int INFOTYPE_FEEDBACK = 9;//来自系统的反馈
    public static final int HOT_VIES = 100;

    //用户查看的条件
    public static final int USER_STATE_PRIVATE = 1;//个人可查
    public static final int SHOW_STATE_NOT_PUBLISH = 0;//未上报线索不显示

    public long id;
    //发布组织id
    public long orgId;

    //发布编号
    public String departmentNo;

    //执行步长
    public int stepNum;

    //事件反馈
    public int reSubmit;

    //发布人ID
    public long publishUserId;

    //本条信息所属的类型：线索 简报 安全生产
    public int infoType;

    //浏览量
    public long views;

    //发布时间
    public long publishDate;

    //任务表ID
    public long issueId;

    //问题类型ID
    public long themeContentId;

    //摘要描述
    public String contentText;

    //来源
    public int infoSource;

    //电话
    public String mobile;
    //发布人昵称
    public String nickName;
    //描述发布地点
    public String address;
    //信息标题
    public String title;

    //正文
    public String officialReply;

    //内容类型
    public int state;

    //审核得分
    public long score;

    //父信息ID
    public long parentInforId;

    //是否回退了
    public int delState;

    //回退可用时间（超过这个时间不能再次上报）
    public long reSubmitDate;

    //是否公示
    public int showState;

    //前台查看状态 0未上报的信息不显示
    public int userShowState;

    //信息评论数
    public long commentNum;

    //关注数
    public long concernNum;

    //点赞数
    public long praiseNum;

    //x坐标
    public String x;

    //y坐标
    public String y;

    /**
     * baiduX and baiduY are doubles, while x and y above are Strings that need parsing before any
     * arithmetic.
     */
    public double baiduX;

    public double baiduY;

    /**
     * For example, (1, 1) and (3, 1) both give clue_state_repeat, (3, 0) gives clue_state_handled,
     * and (4, 0) gives R.string.unknow.
     */
    public static int getStateStringRes(int state, int delState) {
        if (delState == 1) {
            return R.string.clue_state_repeat;
        }
        if (state == 0) {
            return R.string.clue_state_added;
        } else if (state == 1) {
            return R.string.clue_state_accepted;
        } else if (state == 2) {
            return R.string.clue_state_finish;
        } else if (state == 3) {
            return R.string.clue_state_handled;
        } else {
            return R.string.unknow;
        }
    }

    /**
     * Shorthand for an item whose delState is not 1.
     */
    public static int getStateStringRes(int state) {
        return getStateStringRes(state, 0);
    }

    /**
     * Starts from the state-0 colour, so (7, 0) gets clue_state_added, the same as (0, 0), rather
     * than an unknown marker.
     */
    public static int getStateColorRes(int state, int delState) {
        int stateColorId = R.color.clue_state_added;
        if (delState == 1) {
            stateColorId = R.color.clue_state_repeat;
        } else if (state == 0) {
            stateColorId = R.color.clue_state_added;
        } else if (state == 1) {
            stateColorId = R.color.clue_state_accepted;
        } else if (state == 2) {
            stateColorId = R.color.clue_state_finish;
        } else if (state == 3) {
            stateColorId = R.color.clue_state_handled;
        }
        return stateColorId;
    }

    public static int getStateColorRes(int state) {
        return getStateColorRes(state, 0);
    }

    /**
     * Uses the same precedence as the colour helper, and any other state keeps the
     * clue_state_added drawable, as (-1, 0) does.
     */
    public static int getStateBGRes(int state, int delState) {
        int stateDrawableId = R.drawable.clue_state_added;
        if (delState == 1) {
            stateDrawableId = R.drawable.clue_state_repeat;
        } else if (state == 0) {
            stateDrawableId = R.drawable.clue_state_added;
        } else if (state == 1) {
            stateDrawableId = R.drawable.clue_state_accepted;
        } else if (state == 2) {
            stateDrawableId = R.drawable.clue_state_finish;
        } else if (state == 3) {
            stateDrawableId = R.drawable.clue_state_handled;
        }
        return stateDrawableId;
    }

    public static int getStateBGRes(int state) {
        return getStateBGRes(state, 0);
    }
}
