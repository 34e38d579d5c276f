/*
 * Hosts a TopicListFragment that lists one user's topics. If that user is the logged-in user, the
 * list is in "mine" mode and a session is required; otherwise it is in the other-user mode for the
 * given id. The launchTopic overloads pass user_id and user_nick as extras. Both onCreate and
 * onNewIntent hand the intent to setupFragment, which builds a fresh fragment, replaces
 * fragment_container with it and makes it the top-bar click listener.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.SquareBaseListFragment;
import com.aldelin.linkage.ui.fragment.TopicListFragment;

/**
 * 用户或我的话题界面
 */
public class UserTopicActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_publish);
        setupFragment(getIntent());
    }

    /**
     * 我的话题
     */
    public static void launchTopic(Context context) {
        User currentUser = App.getApplication().getCurrentUser();
        // Does nothing when no one is logged in, so this overload only ever opens the current
        // user's own topics.
        if (currentUser.isLogin())
            launchTopic(context, currentUser.getId(), currentUser.getNickName());
    }

    /**
     * 用户的话题
     */
    public static void launchTopic(Context context, String user_id, String user_nick) {
        Intent intent = new Intent(context, UserTopicActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_nick", user_nick);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newly delivered intent rebuilds the fragment from its extras, so the page switches to
        // the new user in place.
        setupFragment(intent);
    }

    // 根据参数, 确定界面状态
    private void setupFragment(Intent intent) {
        final String user_id = intent.getStringExtra("user_id");
        String user_nick = intent.getStringExtra("user_nick");

        // A new fragment is created on every call, so its list mode is always set from the current
        // intent.
        TopicListFragment fragment = new TopicListFragment();
        // 如果传递过来的是登录用户，则初始化界面为我的话题
        if (user.isLogin() && user_id.equals(user.getId())) {
            // 设置头部
            setTitle(R.string.my_topic);
            // 设置列表样式
            ((SquareBaseListFragment) fragment).setMineListType();
            // 需要登录
            needSession();
        } else {
            // 设置头部
            setTitle(R.string.user_topic);
            // 设置列表样式
            ((SquareBaseListFragment) fragment).setUserType(user_id);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so repeated setups leave only one list in the container.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

        // Re-pointed on every setup because the fragment instance changes each time.
        mActionBarHost.setOnTopBarClickListener(fragment);
    }

}
