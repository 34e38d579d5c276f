/*
 * Shows points-exchange records and draw records as two tabs in a view pager. The adapter's two
 * titles fix the page count, and its two-slot fragment cache is filled by both getItem and
 * instantiateItem. onTopBarClickListener forwards the top-bar click to the fragment on the current
 * page through that cache.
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
import com.aldelin.linkage.ui.fragment.ScoreLotteryRecordFragment;
import com.aldelin.linkage.ui.fragment.ScoreMallRecordFragment;

public class ScoreRecordActivity extends ActionBarActivity {

    private TabLayout tabIndicatorView;
    private ViewPager viewPager;
    private ScoreRecordPagerAdapter mAdapter;

    class ScoreRecordPagerAdapter extends FragmentPagerAdapter {
        /**
         * Order must match getItem: index 0 is the mall record page and index 1 the lottery record
         * page. getString works here because the adapter is built in onCreate, after the activity
         * has its resources.
         */
        private String[] titles = new String[] {
                getString(R.string.title_score), getString(R.string.title_draw)
        };
        /**
         * Sized to match titles, so every position getCount allows has a slot.
         */
        private Fragment[] fragments = new Fragment[2];

        public ScoreRecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created lazily and cached, so onTopBarClickListener gets the same
            // instance the pager displays. If the FragmentManager restores pages after recreation,
            // instantiateItem replaces the cached entry with the restored instance.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new ScoreMallRecordFragment();
                } else {
                    fragments[position] = new ScoreLotteryRecordFragment();
                }
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns a fragment the FragmentManager already holds for this
            // position, or one made by getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses another screen's layout, which must contain both tab_indicator and view_pager.
        setContentView(R.layout.activity_my_concern);
        setTitle(R.string.exchange_record);
        needSession();
        tabIndicatorView = (TabLayout) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ScoreRecordPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabIndicatorView.setupWithViewPager(viewPager);
    }

    @Override
    public void onTopBarClickListener() {
        // The cast requires both page fragments to be BaseFragment subclasses. getItem returns the
        // cached instance, so the click reaches the fragment on screen.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            BaseFragment infoListFragment = (BaseFragment) mAdapter
                    .getItem(viewPager.getCurrentItem());
            infoListFragment.onTopBarClickListener();
        }
    }
}
