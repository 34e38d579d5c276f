/*
 * Shows the comment list for one news item by hosting a NewsCommentsListFragment inside the
 * action-bar activity. Callers start it through launch or getIntent with either a news object or a
 * user comment. onCreate reads whichever arrived and turns its news id and source kind into the
 * public string fields newsInformationId and sourceKinds. A delivered DeadlineRecord event makes
 * the hosted fragment reload its data.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.event.DeadlineRecord;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.NewsCommentsListFragment;

import org.greenrobot.eventbus.Subscribe;

public class NewsCommentsListActivity extends ActionBarActivity {
    private NewsCommentsListFragment fragment;
    private NewsInforMationVo newsInforMationVo;
    private NewsMyComments comments;

    public static void launch(Activity activity, NewsInforMationVo newsInforMationVo, NewsMyComments comments) {
        activity.startActivity(getIntent(activity, newsInforMationVo, comments));
    }

    /**
     * Extras are added only for non-null arguments, so processIntent later reads null for any
     * value that was left out.
     */
    public static Intent getIntent(Context context, NewsInforMationVo newsInforMationVo, NewsMyComments comments) {
        Intent intent = new Intent(context, NewsCommentsListActivity.class);
        if (newsInforMationVo != null) {
            intent.putExtra("newsInforMationVo", newsInforMationVo);
        }
        if (comments != null) {
            intent.putExtra("comments", comments);
        }
        return intent;
    }

    private void processIntent(Intent intent) {
        newsInforMationVo = (NewsInforMationVo) intent.getSerializableExtra("newsInforMationVo");
        comments = (NewsMyComments) intent.getSerializableExtra("comments");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        // The news object wins when both are present, and with neither, both id fields stay null.
        // String.valueOf turns a numeric id such as 42 into "42".
        if (newsInforMationVo != null) {
            newsInformationId = String.valueOf(newsInforMationVo.newsInformation.id);
            sourceKinds = String.valueOf(newsInforMationVo.newsInformation.sourceKinds);
        } else if (comments != null) {
            newsInformationId = String.valueOf(comments.newsInformationId);
            sourceKinds = String.valueOf(comments.sourceKinds);
        }
        setTitle(R.string.news_comments);
        setContentView(R.layout.activity_my_publish);
        setupFragment();
    }

    /**
     * Replaces whatever sits in fragment_container and makes the new fragment the action bar's
     * top-bar click listener, so fragment is assigned by the time onCreate returns.
     */
    private void setupFragment() {
        fragment = new NewsCommentsListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
        mActionBarHost.setOnTopBarClickListener(fragment);
    }

    public String newsInformationId;
    public String sourceKinds;

    @Subscribe
    public void onEventMainThread(DeadlineRecord deadlineRecord) {
        // Any non-null DeadlineRecord triggers a reload; the record's contents are not read.
        if (deadlineRecord != null) {
            fragment.reloadData();
        }
    }
}
