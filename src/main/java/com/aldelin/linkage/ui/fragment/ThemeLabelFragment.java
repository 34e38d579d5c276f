/*
 * Shows a tab strip and a ViewPager with one list page per theme label of the current department,
 * used for either clues or topics depending on the "type" argument. initParams starts a label
 * load, and its callback rebuilds the label list, the red-point flags, the tab mode and the
 * adapter together. Each resume, or a Marker2 event while resumed, reloads when the department has
 * changed. Otherwise it applies a page switch that a CountedTime event asked for. The inner
 * adapter caches one ClueListFragment or TopicListFragment per position and discards them all on
 * each rebuild.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.ThemeLabelListResponse;
import com.aldelin.linkage.event.CountedTime;
import com.aldelin.linkage.event.Marker2;
import com.aldelin.linkage.ui.base.BaseFragment;
import com.aldelin.linkage.util.DisplayUtil;
import com.aldelin.linkage.widget.HotTabLayout;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 主题标签下的Fragment
 */
public class ThemeLabelFragment extends BaseFragment {

    /**
     * 装载当前组织的主题标签集合的容器
     */
    protected List<ThemeLabel> labelList;
    /**
     * Page selected after each rebuild when more than one tab exists; the shown code never changes
     * it from 0.
     */
    protected int currentPagerItem = 0;
    protected HotTabLayout tabIndicatorView;
    protected ViewPager viewPager;
    protected EmptyView emptyView;
    /**
     * Read from the "type" argument in initParams and compared with CountedTime.count, so events
     * for the other type are ignored.
     */
    protected int type = TYPE_CLUE;
    /**
     * Department the current labels were loaded for; doOnResume compares it with the application's
     * value to detect a change.
     */
    private String departmentNo = null;//组织
    private LabelPagerAdapter myFragmentPagerAdapter = null;
    /**
     * Parallel to labelList: entry i is labelList.get(i).isHot(), passed to the tab layout after
     * each rebuild.
     */
    private List<Boolean> redPoints = new ArrayList<>();

    /**
     * 根据事件要切换到的viewPager.currentItem;
     */
    private int eventPageIndex = -1;
    public static final int TYPE_CLUE = 1;//网格线索
    public static final int TYPE_TOPIC = 2;//网格话题

    @Bind(R.id.indicator_line) View indicator_line; // 下划线

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded here so the first resume sees no department change and does not start a second
        // load next to the one from initParams.
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
    }

    @Override protected int getContentViewId() {
        return R.layout.fragment_theme_label;
    }

    @Override public void initParams() {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        emptyView = (EmptyView) rootView.findViewById(R.id.empty_view);
        tabIndicatorView = (HotTabLayout) rootView.findViewById(R.id.tab_layout);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_CLUE);
        }
        initData();
    }

    @Override public void onTopBarClickListener() {
        // Forwards the top-bar click to the page fragment shown now, taken from the adapter's
        // cache or created by getItem.
        if (myFragmentPagerAdapter != null && myFragmentPagerAdapter.getCount() > 0) {
            ((BaseFragment) myFragmentPagerAdapter.getItem(viewPager.getCurrentItem()))
                .onTopBarClickListener();
        }
    }

    @Subscribe public void onEventMainThread(Marker2 emptyEvent) {
        if (isResumed()) {
            doOnResume();
        }
    }

    @Subscribe public void onEventMainThread(CountedTime countedTime) {
        // The event carries the type in count and the label id in timestamp; a label id not found
        // in labelList leaves pageIndex at -1, and changePager then does nothing.
        if (countedTime.count == type) {
            long labelId = countedTime.timestamp;//标签id
            //在labelList的位置
            int pageIndex = -1;
            for (int i = 0; i < labelList.size(); i++) {
                if (labelId == labelList.get(i).id) {
                    pageIndex = i;
                    break;
                }
            }
            // Kept after the switch so that, if the fragment is not visible yet, doOnResume can
            // apply it again and then reset it to -1.
            eventPageIndex = pageIndex;//根据事件变化的位置
            changePager(pageIndex);
        }
    }

    private void changePager(int pageIndex) {
        // Ignores -1, no adapter yet, and positions beyond the current tab count, for example an
        // index stored before a rebuild shortened the list.
        if (pageIndex != -1
            && myFragmentPagerAdapter != null
            && pageIndex < myFragmentPagerAdapter.getCount()) {
            viewPager.setCurrentItem(eventPageIndex);
        }
    }

    @Override public void onResume() {
        super.onResume();
        doOnResume();
    }

    private void doOnResume() {
        String dpno = App.getApplication().getAreaSpecialEntity().departmentNo;
        // A null department from the application never triggers a reload.
        if (dpno != null && !dpno.equals(departmentNo)) {
            loadThemeLabel();//单位发生变化,再次加载主题标签
        } else {
            changePager(eventPageIndex);//根据事件变化改变前台的位置
            eventPageIndex = -1;
        }
    }

    public void initData() {
        labelList = new ArrayList<>();
        loadThemeLabel();//加载主题标签
    }

    /**
     * 加载主题标签
     */
    private void loadThemeLabel() {
        // Updated before the request, so a resume that happens while the request is still running
        // does not start another load.
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        int moduleType;
        if (type == TYPE_CLUE) {
            moduleType = 0;
        } else {
            moduleType = 5;
        }
        ApiClient.findThemeContentsByDepartment(getActivity(), departmentNo,
            moduleType, new GatewayCallback<ThemeLabelListResponse>() {
                @Override public void onSuccess(ThemeLabelListResponse response) {
                    List<ThemeLabel> datas = null;
                    // A failed or empty response still rebuilds the pager with null, which leaves
                    // only the "最新" tab.
                    if (response.isSuccess() && response.response != null) {
                        emptyView.setVisibility(View.GONE);
                        datas = response.response.getModule();
                    }
                    initViewPagerList(datas);//填充ViewPager
                }

                @Override public void onError(RequestError error) {
                    emptyView.setVisibility(View.GONE);
                    initViewPagerList(null);//填充ViewPager
                }
            });
    }

    private void initViewPagerList(List<ThemeLabel> labels) {
        // The callback may arrive after the fragment was detached or its activity started
        // finishing; touching views or the child FragmentManager then is skipped.
        if (!isAdded() || (getActivity() != null && getActivity().isFinishing())) return;
        if (labelList == null) {
            labelList = new ArrayList<>();
        } else {
            labelList.clear();
        }
        ThemeLabel labelAll = new ThemeLabel();
        labelAll.name = "最新";
        labelAll.id = -1;
        // The "最新" tab is always first; its id -1 makes getItem pass no label id, so its page
        // lists content across all labels.
        labelList.add(0, labelAll);
        if (labels != null) {
            labelList.addAll(labels);
        }
        redPoints.clear();
        for (int i = 0; i < labelList.size(); i++) {
            redPoints.add(labelList.get(i).isHot());
        }
        // With only "最新" there is nothing to switch between, so the underline is hidden and the
        // tab mode is left unchanged.
        if (labelList.size() == 1) {
            indicator_line.setVisibility(View.GONE);
        } else {
            indicator_line.setVisibility(View.VISIBLE);
            tabIndicatorView.setSelectedTabIndicatorHeight(DisplayUtil.dip2px(mContext, 3.0F));
            final int tabMode = calculateTabIndicatorMode(labelList);
            tabIndicatorView.setTabMode(tabMode);
        }

        if (myFragmentPagerAdapter == null) {
            myFragmentPagerAdapter = new LabelPagerAdapter(getChildFragmentManager(), labelList);
        } else {
            myFragmentPagerAdapter.labelList = labelList;
        }
        // Removes the page fragments built for the previous labels, so getItem creates new ones
        // with the new label ids; getItemPosition returning POSITION_NONE makes the pager drop its
        // old pages too.
        myFragmentPagerAdapter.clearFragments();
        viewPager.setAdapter(myFragmentPagerAdapter);
        myFragmentPagerAdapter.notifyDataSetChanged();

        if (tabIndicatorView != null) {
            viewPager.setAdapter(myFragmentPagerAdapter);
            tabIndicatorView.setupWithViewPager(viewPager);
            tabIndicatorView.setRedPoints(redPoints);
        }
        if (labelList.size() > 1) {
            viewPager.setCurrentItem(currentPagerItem);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 计算TabIndicator的Mode。
     * 为1的时候，Tab的个数，不足一行，则平均铺满；否则，为0，可以滚动。
     */
    private int calculateTabIndicatorMode(List<ThemeLabel> labelList) {
        // Example: "最新" (2 chars) plus two 4-char labels gives size 3 and 10 chars, both under the
        // limits, so the mode is 1 and the tabs share the width; a fifth tab or a 13th character
        // gives 0, scrollable.
        final int TAB_MODE_SCROLLABLE = 0;
        final int TAB_MODE_FIXED = 1;
        final int SCREEN_MAX_TAB_COUNT = 5;
        final int SCREEN_MAX_CHAR_COUNT = 13;

        int size = labelList.size();
        int nameCharCount = 0;
        for (ThemeLabel label : labelList) {
            nameCharCount += ((label.name != null) ? label.name.length() : 0);
        }

        if ((size < SCREEN_MAX_TAB_COUNT) && (nameCharCount < SCREEN_MAX_CHAR_COUNT)) {
            return TAB_MODE_FIXED;
        }
        return TAB_MODE_SCROLLABLE;
    }

    private class LabelPagerAdapter extends FragmentPagerAdapter {

        List<ThemeLabel> labelList;
        /**
         * Page fragments by position; getItem fills it, and instantiateItem overwrites an entry
         * with whatever fragment the pager actually attaches.
         */
        private SparseArray<Fragment> fragmentCache = new SparseArray<>();
        private FragmentManager fragmentManager;

        public LabelPagerAdapter(FragmentManager fm, List<ThemeLabel> label) {
            super(fm);
            fragmentManager = fm;
            this.labelList = label;
        }

        public void clearFragments() {
            // commitAllowingStateLoss lets this run from a network callback that arrives after the
            // host saved its state, where commit would throw.
            FragmentTransaction tr = fragmentManager.beginTransaction();
            for (int i = 0; i < fragmentCache.size(); i++) {
                tr.remove(fragmentCache.valueAt(i));
            }
            tr.commitAllowingStateLoss();
            fragmentCache.clear();
        }

        @Override public Fragment getItem(int pos) {
            Fragment fragment = fragmentCache.get(pos);
            ThemeLabel label = labelList.get(pos);
            if (fragment == null) {
                // The fragment class follows the host's type at creation time, and both classes
                // are cast to SquareBaseListFragment to receive their label.
                if (type == TYPE_CLUE) {
                    fragment = new ClueListFragment();
                } else {
                    fragment = new TopicListFragment();
                }
                String themeLabelId = null;//标签id
                if (label.id > 0) {//id小于等于0的标签（如“最新”）不传标签id
                    themeLabelId = String.valueOf(label.id);
                }
                ((SquareBaseListFragment) fragment).setPublicListType(themeLabelId, label.name);
                fragmentCache.put(pos, fragment);
            }
            return fragment;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // super may return a fragment the FragmentManager already holds instead of calling
            // getItem, so the cache is synced to that instance and clearFragments can remove it.
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override public int getCount() {
            return labelList.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            return labelList.get(position).name;
        }

        @Override public int getItemPosition(Object object) {
            // Treats every page as changed on notifyDataSetChanged, so pages are rebuilt after the
            // label list is replaced, even at the same positions.
            return POSITION_NONE;
        }
    }
}
