package com.aldelin.linkage.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.activity.AroundClueActivity;
import com.aldelin.linkage.ui.activity.ClueSearchActivity;
import com.aldelin.linkage.ui.activity.MainActivity;
import com.aldelin.linkage.ui.activity.TopicSearchActivity;
import com.aldelin.linkage.ui.base.BaseFragment;

/**
 * Hosts the square's two tabs, clue and topic. Each tab is a ThemeLabelFragment added to
 * square_container and switched with hide/show transactions. The selected index is also stored in
 * App.squar_PageIndex, so onResume brings back the tab last shown, even in a new instance of this
 * fragment. showPager restyles the two buttons and shows the around button only on the clue tab.
 * It delegates to showFragment, which runs the transaction, records the current tab, tells
 * MainActivity and copies the index into any nested "arg" bundle. The search button opens clue or
 * topic search depending on the last tab shown.
 */
public class SquareFragment extends BaseFragment implements View.OnClickListener {

    public final static int PAGE_CLUE = 0;
    public final static int PAGE_TOPIC = 1;

    /**
     * Indexed by PAGE_CLUE and PAGE_TOPIC. The tab fragments are looked up by these tags in the
     * activity's fragment manager, so an existing one is found and shown again instead of being
     * added twice.
     */
    private final String[] FRAGMENT_TAGS = {"TAG_CLUE", "TAG_TOPIC"};

    private Fragment currentFragment;
    /**
     * -1 means no tab shown yet, so the first onResume always calls showPager.
     */
    private int currentPageIndex = -1;
    private int targetPageIndex = 0;

    private ImageView mSearch;
    private TextView talkButton;
    private TextView newsButton;
    private TextView mAround;
    /**
     * Set by showPager and read only by the search button to pick the search screen.
     */
    private int showActivityIndex =  0;

    @Override
    protected int getContentViewId()
    {
        return R.layout.fragment_square;
    }

    @Override
    public void initParams()
    {
        newsButton = (TextView) rootView.findViewById(R.id.btn_news);
        talkButton = (TextView) rootView.findViewById(R.id.btn_talk);
        mSearch = (ImageView) rootView.findViewById(R.id.iv_search);
        mAround = (TextView) rootView.findViewById(R.id.tv_around);
        mAround.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        newsButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        rootView.findViewById(R.id.top_title).setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Example: with App.squar_PageIndex 1 and currentPageIndex -1, showPager(1) runs; when the
        // two already match, nothing is redone.
        setTargetPageIndex(App.squar_PageIndex);
        if (targetPageIndex != currentPageIndex)
        {
            showPager(targetPageIndex);
        }
    }

    public void setTargetPageIndex(int targetPageIndex)
    {
        this.targetPageIndex = targetPageIndex;
    }

    @Override
    public void onTopBarClickListener()
    {
        // Forwards the top-bar tap to the visible tab; the cast requires that tab fragment to be a
        // BaseFragment.
        if (currentFragment != null)
        {
            ((BaseFragment) currentFragment).onTopBarClickListener();
        }
    }

    @Override
    public void onClick(View v)
    {
        // One listener serves five views, so the clicked view is told apart by id.
        if (v.getId() == newsButton.getId())
        {
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_SQUARE_CHANGE_CLUE");
            showPager(PAGE_CLUE);
        } else if (v.getId() == talkButton.getId())
        {
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_SQUARE_CHANGE_TOPIC");
            showPager(PAGE_TOPIC);
        } else if (v.getId() == mSearch.getId())
        {
            // Searches the tab last shown through showPager, not the value in App.squar_PageIndex.
            if (showActivityIndex == PAGE_CLUE) {
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_SQUARE_CLUE_SEARCH");
                startActivity(new Intent(getActivity(), ClueSearchActivity.class));
            } else {
                AnalyticsUtil.trackEvent(getActivity(), "EVENT_SQUARE_TOPIC_SEARCH");
                startActivity(new Intent(getActivity(), TopicSearchActivity.class));
            }
        } else if (v.getId() == mAround.getId())
        {
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_SQUARE_CLICK_AROUND");
            startActivity(new Intent(getActivity(), AroundClueActivity.class));
        } else if (v.getId() == R.id.top_title)
        {
            onTopBarClickListener();
        }
    }

    private void showPager(int pageIndex)
    {
        // Any index other than PAGE_CLUE is treated as the topic tab.
        if (pageIndex == PAGE_CLUE)
        {
            showActivityIndex = PAGE_CLUE;
            showFragment(PAGE_CLUE);
            newsButton.setBackgroundResource(R.drawable.square_clue_n);
            newsButton.setTextColor(getResources().getColor(R.color.theme_color));
            talkButton.setBackgroundResource(R.color.transparent);
            talkButton.setTextColor(Color.WHITE);
            mAround.setVisibility(View.VISIBLE);
        }
        else
        {
            showActivityIndex = PAGE_TOPIC;
            newsButton.setBackgroundResource(R.color.transparent);
            newsButton.setTextColor(Color.WHITE);
            talkButton.setBackgroundResource(R.drawable.square_clue_n);
            talkButton.setTextColor(getResources().getColor(R.color.theme_color));
            showFragment(PAGE_TOPIC);
            mAround.setVisibility(View.GONE);
        }
    }

    private void showFragment(final int position)
    {
        // Reselecting the current tab runs no transaction and sends no MainActivity callback;
        // showPager still reapplies the button styles.
        if (currentPageIndex != position)
        {
            Fragment theFragment = getActivity().getSupportFragmentManager().findFragmentByTag(
                    FRAGMENT_TAGS[position]);
            FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            if (currentFragment != null)
            {
                // The previous tab is hidden, not removed, so its state and list position survive
                // the switch.
                mFragmentTransaction.hide(currentFragment);
            }

            if (null == theFragment)
            {
                theFragment = Fragment.instantiate(getActivity(),
                        ThemeLabelFragment.class.getName());

                Bundle bundle = new Bundle();
                // The new tab's type argument is 1 for the clue position and 2 for the topic
                // position.
                if (position == 0)
                {
                    bundle.putInt("type", 1);
                }
                else
                {
                    bundle.putInt("type", 2);
                }
                theFragment.setArguments(bundle);
                mFragmentTransaction.add(R.id.square_container, theFragment,
                        FRAGMENT_TAGS[position]);
            }
            else
            {
                mFragmentTransaction.show(theFragment);
            }

            currentFragment = theFragment;
            currentPageIndex = position;
            targetPageIndex = position;
            // Stored statically so the next onResume, here or in a new instance, shows the same
            // tab.
            App.squar_PageIndex = position;

            // Only a MainActivity host is told about the switch; other hosts are not.
            if (getActivity() != null && getActivity() instanceof MainActivity)
            {
                ((MainActivity) getActivity()).changeSquareType(position);
            }

            // Copies the index into a nested "arg" bundle only if the caller supplied one.
            if (getArguments() != null && getArguments().getBundle("arg") != null)
            {
                getArguments().getBundle("arg").putInt("target_page_index", targetPageIndex);
            }
            // commitAllowingStateLoss lets the switch go through after the activity has saved its
            // state, where commit would throw. In that case the change can be lost if the activity
            // is restored.
            mFragmentTransaction.commitAllowingStateLoss();
        }
    }
}
