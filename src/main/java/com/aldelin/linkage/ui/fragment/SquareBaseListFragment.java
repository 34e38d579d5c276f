/*
 * Base for the square's list fragments that picks which list to show from its arguments. One of
 * the set* methods must be called before creation, because each one replaces the arguments bundle.
 * onCreate reads that bundle and throws IllegalArgumentException when there is none. The list type
 * defaults to LIST_TYPE_PUBLIC when the key is absent. The department number is read from the
 * app's area entity on every creation.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;

import com.aldelin.linkage.App;
import com.aldelin.linkage.ui.base.BaseListFragment;

/**
 * 广场列表基类
 */
public abstract class SquareBaseListFragment<data> extends BaseListFragment<data> {
    // 公共列表
    public static final int LIST_TYPE_PUBLIC = 1;
    // 我的相关列表
    public static final int LIST_TYPE_MINE = 2;
    // 我关注的列表
    public static final int LIST_TYPE_MY_CONCERT = 3;
    //用户
    public static final int LIST_TYPE_USER = 4;


    private final String KEY_THEME_ID = "theme_id";
    private final String KEY_THEME_NAME = "theme_name";
    private final String KEY_LIST_TYPE = "list_type";
    private final String KEY_USER_ID = "user_id";
    /**
     * Theme id, theme name and user id stay null unless the matching argument was set.
     */
    protected String themeId = null;
    protected String themeName = null;
    protected String departmentNo = null;
    protected String mUserId;
    //默认列表

    protected int listType = LIST_TYPE_PUBLIC;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        Bundle arguments = getArguments();
        if (arguments == null)
        {
            // A fragment created without any set* call fails here rather than loading an
            // unspecified list.
            throw new IllegalArgumentException("list_type 参数不能为空");
        }
        this.themeId = arguments.getString(KEY_THEME_ID);
        this.themeName = arguments.getString(KEY_THEME_NAME);
        // A bundle without list_type keeps the public default.
        this.listType = arguments.getInt(KEY_LIST_TYPE, this.listType);
        this.mUserId = arguments.getString(KEY_USER_ID);

    }

    /**
     * 是否可点击（最新且未选中主题时，或我的、我关注的、用户列表时可点击）
     */
    protected boolean isThemeCanClick()
    {
        // Example: a public list with themeName "最新" and no themeId gives true. A public list with
        // themeId "7" gives false. Any mine, concern or user list gives true, whatever its theme.
        return ("最新".equals(themeName) && themeId == null)
                || listType == LIST_TYPE_MINE || listType == LIST_TYPE_MY_CONCERT || listType == LIST_TYPE_USER;
    }

    /**
     * Each setter builds a new bundle, so a later call discards keys from an earlier one;
     * setMineListType after setUserType drops user_id.
     */
    public void setPublicListType(String themeId, String themeName)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_PUBLIC);
        // Null values are left out, so onCreate reads them back as null.
        if (themeId != null)
        {
            bundle.putString(KEY_THEME_ID, themeId);
        }
        if (themeName != null)
        {
            bundle.putString(KEY_THEME_NAME, themeName);
        }
        this.setArguments(bundle);
    }

    public void setUserType(String mUserId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_USER);
        bundle.putString(KEY_USER_ID, mUserId);
        this.setArguments(bundle);
    }

    public void setMineListType()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_MINE);
        this.setArguments(bundle);
    }

    public void setMyConcernListType()
    {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LIST_TYPE, LIST_TYPE_MY_CONCERT);
        this.setArguments(bundle);
    }

}
