/*
 * Shows the user's own comments in three swipeable tabs: clue, topic and new-information.
 * TabLayout takes its labels from the pager adapter. The adapter builds each tab's fragment lazily
 * and keeps it in an array. A top-bar tap is forwarded to the fragment on the current page.
 */
package com.aldelin.linkage.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.base.BaseFragment;
import com.aldelin.linkage.ui.fragment.MyCommentFragment;
import com.aldelin.linkage.ui.fragment.MyNewsInformationCommentsFragment;

/**
 * 我的评论Activity
 */
public class MyCommentActivity extends ActionBarActivity {
    private TabLayout tabIndicatorView;
    private ViewPager viewPager;
    private CommentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as MyConcernActivity; it must contain the tab_indicator and
        // view_pager views.
        setContentView(R.layout.activity_my_concern);
        setTitle(R.string.my_comment);
        needSession();
        tabIndicatorView = (TabLayout) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new CommentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabIndicatorView.setupWithViewPager(viewPager);
    }

    @Override
    public void onTopBarClickListener() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // getItem returns the cached fragment for the current page, so the tap reaches the
            // instance that is showing.
            BaseFragment item = (BaseFragment) mAdapter.getItem(viewPager.getCurrentItem());
            item.onTopBarClickListener();
        }
    }

    /**
     * getCount comes from titles while fragments has a fixed size of 3, so adding a tab means
     * growing both arrays.
     */
    class CommentPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private Fragment[] fragments;

        public CommentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.titles = new String[] { getString(R.string.clue),
                    getString(R.string.topic), getString(R.string.new_information)};
            this.fragments = new Fragment[3];
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                // Tabs 0 and 1 share MyCommentFragment, set up as clue or topic comments; every
                // other position gets MyNewsInformationCommentsFragment.
                if (position == 0) {
                    fragments[position] = new MyCommentFragment();
                } else if (position == 1) {
                    fragments[position] = new MyCommentFragment();
                } else {
                    fragments[position] = new MyNewsInformationCommentsFragment();
                }
                if (position == 0) {
                    ((MyCommentFragment) fragments[position]).asClueComment();
                } else if (position == 1) {
                    ((MyCommentFragment) fragments[position]).asTopicComment();
                }

            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, for
            // example after a restore, without calling getItem. Storing it here keeps the cache
            // pointing at the fragment actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return this.titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
