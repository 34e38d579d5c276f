/*
 * Shows what the user follows in three swipeable tabs: clues, topics and new information. The
 * TabLayout is linked to a pager whose adapter creates each fragment on first use and caches it.
 * The first two fragments are switched into their "my concern" list mode. A top-bar tap is passed
 * to the fragment on the current page.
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
import com.aldelin.linkage.ui.fragment.ClueListFragment;
import com.aldelin.linkage.ui.fragment.InforMationFragment;
import com.aldelin.linkage.ui.fragment.SquareBaseListFragment;
import com.aldelin.linkage.ui.fragment.TopicListFragment;

public class MyConcernActivity extends ActionBarActivity {
    private TabLayout tabIndicatorView;
    private ViewPager viewPager;
    private ConcernPagerAdapter mAdapter;
    public int listType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_concern);
        setTitle(R.string.my_concern);
        needSession();
        tabIndicatorView = (TabLayout) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new ConcernPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabIndicatorView.setupWithViewPager(viewPager);
    }

    @Override
    public void onTopBarClickListener() {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            // getItem returns the cached instance, so the fragment on screen gets the tap, not a
            // new one.
            BaseFragment item = (BaseFragment) mAdapter.getItem(viewPager.getCurrentItem());
            item.onTopBarClickListener();
        }
    }

    /**
     * The titles array sets the tab count, and fragments is fixed at 3, so both must change
     * together.
     */
    class ConcernPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private Fragment[] fragments;

        public ConcernPagerAdapter(FragmentManager fm) {
            super(fm);
            this.titles = new String[] { getString(R.string.clue),
                    getString(R.string.topic), getString(R.string.new_information) };
            this.fragments = new Fragment[3];
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new ClueListFragment();
                } else if (position == 1) {
                    fragments[position] = new TopicListFragment();
                } else {
                    fragments[position] = new InforMationFragment();
                }
                // The cast requires ClueListFragment and TopicListFragment to extend
                // SquareBaseListFragment, or a ClassCastException is thrown. The mode is set only
                // once, when the fragment is first created.
                if (position == 0 || position == 1) {
                    ((SquareBaseListFragment )fragments[position]).setMyConcernListType();
                }
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Replaces the cached entry with the fragment the FragmentManager actually attached,
            // which may be a restored instance that getItem never built.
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
