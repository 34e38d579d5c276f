package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.aldelin.linkage.ui.base.ActionBarActivity;

/**
 * 用户主页：资料、关注、线索、话题、粉丝、勋章。
 */
public class UserHomePageActivity extends ActionBarActivity {

    public static final String EXTRA_USER_ID = "user_id";

    public static void start(Activity activity, long userId) {
        Intent intent = new Intent(activity, UserHomePageActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }
}
