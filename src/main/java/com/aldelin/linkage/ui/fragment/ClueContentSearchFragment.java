/*
 * Runs a keyword search for clue items inside ClueSearchActivity. Before a search it shows up to
 * six recent keywords kept in SharedPreferences and a hot-keyword list from the server. After a
 * search it pages results from ApiClient.searchInformations into the inherited list. Setup runs
 * initView, then noneSearchData, then the superclass; loadData later searches by the userName
 * field, which each entry point (typed text, history chip, hot chip) rewrites first. Each path
 * shows or hides the history, hot, blank and result sections by hand and calls back into the
 * activity, while a SessionRecord event removes a matching item from the shown results.
 */
package com.aldelin.linkage.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ClueSearchAdapter;
import com.aldelin.linkage.adapter.HotSearchAdapter;
import com.aldelin.linkage.adapter.StringListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Hotsearch;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.HotsearchListResponse;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.ClueSearchActivity;
import com.aldelin.linkage.ui.activity.ClueThemeListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.widget.FlowLayout;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.widget.EmptyView;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 线索搜索页面
 */

public class ClueContentSearchFragment extends SearchFragment<InformationVo> implements View.OnClickListener, ClueSearchAdapter.OnItemClueChildViewClickListener, HotSearchAdapter.OnHotItemClickListener, StringListAdapter.OnPriceItemClickListener {
    private static final int MAN_CACHE = 6;//历史记录最大缓存数量

    private TextView mError;//没有数据的错误信息
    private LinearLayout mBlank;//没有数据的时候填充的View
    private DrawableCenterTextView mReload;//重新加载按钮
    private View v_Height;// 热门搜索高度边距
    private LinearLayout mAllHot;//热门搜索
    private LinearLayout mCleanHis;//清楚按钮
    private LinearLayout mCleanAllHis;//清楚全部按钮
    private View v_diver;//分割线
    private View mInlist;

    private HotSearchAdapter hotAdapter;
    //缓存
    private SharedPreferences sp = null;
    /**
     * Backs the history FlowLayout through StringListAdapter, so every change here must be
     * followed by adapter.notifyDataSetChanged(); the newest keyword sits at index 0.
     */
    private ArrayList<String> mhisClueList = new ArrayList<>();//历史记录
    /**
     * The same instance is held by HotSearchAdapter, so it is refilled in place with clear and
     * addAll rather than replaced.
     */
    private ArrayList<Hotsearch> mhotList = new ArrayList<>();//热门记录

    private String[] split = null;
    /**
     * Empty string when nothing is stored; noneSearchData reads it only after showDatavoid has
     * refreshed it.
     */
    private String key;//缓存的历史记录字符串
    protected User user;
    protected String departmentNo = null;
    private StringListAdapter adapter; //历史搜索记录适配器
    private ClueSearchActivity mSeekActivity;

    private ClueSearchAdapter clueSearchAdapter;
    private FlowLayout flowLayout;
    private FlowLayout tcy_hot_label;
    /**
     * Seeded from the activity's edit text in initParams; loadData searches with whatever value it
     * holds when it runs.
     */
    private String userName;//搜索关键字

    /**
     * Content type sent only with the hot-keyword request; the result search does not pass it.
     */
    private final String INFOTYPE = "0";

    @Override
    public void initParams() {
        // Both the hot-keyword request and the result search send this department number, so it is
        // read before either can start.
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        user = App.getApplication().getCurrentUser();
        // History and the clear button both act on this private preference file; the history
        // itself is stored under the key keyworld_list as one comma-joined string.
        sp = getActivity().getSharedPreferences("clue_content", Context.MODE_PRIVATE);
        mSeekActivity = (ClueSearchActivity) getActivity();
        userName = mSeekActivity.mUserName.getText().toString().trim();
        // initView must run before noneSearchData, which uses mBlank, the history adapter and the
        // other views bound there.
        initView(rootView);
        noneSearchData();
        mLazySetAdapter = true;
        super.initParams();
    }

    @Override
    protected BaseQuickAdapter<InformationVo, BaseViewHolder> initAdapter() {
        mEmptyView = new EmptyView(mContext, 1);
        mSwipeRefreshEnable = false;
        // The adapter gets the keyword at construction; onQuickSearch later passes the new one
        // through setUserName.
        clueSearchAdapter = new ClueSearchAdapter(mDataList, userName);
        clueSearchAdapter.setmOnItemClueChildViewClickListener(this);
        return clueSearchAdapter;
    }

    @Override
    protected void loadData() {
        // Searches with the current userName, so callers that set userName before reloading decide
        // which keyword is fetched.
        onQuickSearch(userName);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_searchs;
    }

    /**
     * 初始化View
     *
     * @param view
     */
    private void initView(View view) {
        v_diver = view.findViewById(R.id.v_diver);
        mBlank = (LinearLayout) view.findViewById(R.id.ll_reload);
        mError = (TextView) view.findViewById(R.id.tv_error);
        mReload = (DrawableCenterTextView) view.findViewById(R.id.btn_reload);
        v_Height = view.findViewById(R.id.v_Height);
        mAllHot = (LinearLayout) view.findViewById(R.id.ll_allHot);
        mCleanHis = (LinearLayout) view.findViewById(R.id.ll_cleanHis);
        mCleanAllHis = (LinearLayout) view.findViewById(R.id.ll_cleanAllHis);
        tcy_hot_label = (FlowLayout) view.findViewById(R.id.tcy_hot_label);
        flowLayout = (FlowLayout) view.findViewById(R.id.tcy_my_label);
        mInlist = view.findViewById(R.id.in_list);


        mCleanHis.setOnClickListener(this); //清除事件
        //历史记录
        adapter = new StringListAdapter(getActivity(), mhisClueList, R.layout.activity_serch_item);
        adapter.setOnPriceItemClickListener(this);
        flowLayout.setAdapter(adapter);
        //热门搜索
        hotAdapter = new HotSearchAdapter(getActivity(), mhotList, R.layout.activity_serch_item);
        hotAdapter.setOnHotItemClickListener(this);
        tcy_hot_label.setAdapter(hotAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Only the start of a user drag hides the keyboard; the settling and idle
                    // states are ignored.
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 1
                        KeyboardUtils.hideKeyboard(mContext);
                        break;
                }
            }
        });
    }

    /**
     * 当关键字不为空
     *
     * @param keyworld ：关键字段
     */
    public void haveSearchData(String keyworld) {
        // Empty keywords are dropped here, so onSearch is reached only with text.
        if (!StringUtils.isEmpty(keyworld)) {
            onSearch(keyworld);
        }
    }

    /**
     * 当关键字为空的时候
     */
    public void noneSearchData() {
        mBlank.setVisibility(View.GONE);
        // Loads stored history into mhisClueList before any request, so the history can show even
        // without network.
        showDatavoid();
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            // The dialog is dismissed in both callbacks; with no network no dialog is created.
            final Dialog dialog = LoadingDialog.bindActivity(mContext);
            dialog.show();
            ApiClient.findHotSearch(getActivity(), departmentNo, INFOTYPE, new GatewayCallback<HotsearchListResponse>() {
                @Override
                public void onSuccess(HotsearchListResponse hotsearchListResponse) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // A delivered response not marked successful leaves the hot section unchanged
                    // and shows no message.
                    if (hotsearchListResponse.isSuccess()) {
                        if (CollectionUtils.isEmpty(hotsearchListResponse.response.getModule())) {
                            mAllHot.setVisibility(View.GONE);
                            v_Height.setVisibility(View.GONE);
                        } else {
                            mAllHot.setVisibility(View.VISIBLE);
                            v_Height.setVisibility(View.VISIBLE);
                            mhotList.clear();
                            mhotList.addAll(hotsearchListResponse.response.getModule());
                            hotAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(RequestError requestError) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.showToast(getActivity(), requestError.getMessage());
                    }
                }
            });
        }
        // Runs right after the request is issued, not when it returns; key was set by showDatavoid
        // above, so the result list is hidden and the history chips refreshed only when history
        // exists.
        if (!StringUtils.isEmpty(key)) {
            mInlist.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    @Subscribe
    public void onEventMainThread(SessionRecord sessionRecord) {
        // Events whose message equals this fragment's toString() are ignored, as are any with a
        // type other than 0.
        if (toString().equals(sessionRecord.message))
            return;
        if (sessionRecord.type != 0) {
            return;
        }
        if (null != mAdapter) {
            List<InformationVo> list = mAdapter.getData();
            if (!CollectionUtils.isEmpty(list)) {
                InformationVo content = null;
                for (InformationVo n : list) {
                    // The item id is compared with the event's startTime field; only the first
                    // match is removed and the list redrawn.
                    if (n.information.id == sessionRecord.startTime) {
                        content = n;
                        break;
                    }
                }
                if (null != content) {
                    mAdapter.getData().remove(content);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 缓存关键字
     *
     * @param key
     */
    private void cacheKeywork(String key) {
        // Worked example: history [a,b,c,d,e,f] with new key g becomes [g,a,b,c,d,e,f], then the
        // trim below drops f.
        boolean isNewKeywork = true;
        if (!StringUtils.isEmpty(key)) {
            //1.先去重
            if (!CollectionUtils.isEmpty(mhisClueList)) {
                //判断是否是新的关键字
                for (String str : mhisClueList) {
                    // A keyword already present is left where it is, not moved to the top, and
                    // nothing is inserted.
                    if (str.equals(key)) {
                        isNewKeywork = false;
                    }
                }
            }
            //如果是新的关键字
            if (isNewKeywork) {
                //插入ArrayList顶部（最新的）
                mhisClueList.add(0, key);
            }
            // Removing index MAN_CACHE repeatedly drops the oldest entries until at most six
            // remain; a size of 7 needs one pass.
            while (mhisClueList.size() > MAN_CACHE) {
                mhisClueList.remove(MAN_CACHE);
            }
            // commit() writes synchronously; the list is then rebuilt from the stored string, so
            // afterwards the in-memory list mirrors what was saved.
            sp.edit().putString("keyworld_list", TextUtils.join(",", mhisClueList)).commit();
            split = sp.getString("keyworld_list", "").split(",");
            mhisClueList.clear();
            for (String item : split) {
                mhisClueList.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_cleanHis) {
            // clear() empties the whole clue_content file, not only the keyworld_list entry.
            sp.edit().clear().commit();
            mhisClueList.clear();
            adapter.notifyDataSetChanged();
            mCleanAllHis.setVisibility(View.GONE);
            v_diver.setVisibility(View.GONE);

        }
    }

    @Override
    public void onSearch(String s) {
        // With no network only a toast is shown and the current screen and keyword stay as they
        // were.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            mInlist.setVisibility(View.VISIBLE);
            // userName is set before setLazyLoadAdapter so that a later loadData searches by this
            // keyword.
            userName = s;
            mCleanAllHis.setVisibility(View.GONE);
            mAllHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
            setLazyLoadAdapter();
        }

    }

    /**
     * Unlike onSearch, this fetches directly with getData and also syncs the activity's edit text
     * and the adapter's keyword.
     */
    private void onQuickSearch(String key) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            userName = key;
            mInlist.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.GONE);
            mAllHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
            ((ClueSearchActivity) getActivity()).changeEditView(key);
            getData(key);
            clueSearchAdapter.setUserName(userName);
        }
    }

    private void getData(final String keyword) {
        // page and pageSize are inherited fields, so the requested page follows the superclass's
        // paging state.
        loadPublicPageData(page, pageSize, keyword);
    }

    /**
     * 按关键字分页加载线索数据
     *
     * @param keyword
     */
    private void loadPublicPageData(final int pageIndex, final int pageSize, final String keyword) {
        ApiClient.searchInformations(getActivity(), departmentNo, keyword, pageIndex, pageSize, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse informationPageResponse) {
                // Drops the response once the host is finishing, so no view is touched after the
                // screen goes away.
                if (isFinishing()) return;
                if (informationPageResponse.isSuccess()) {
                    // Only an empty first page counts as no results; its keyword is not saved to
                    // history.
                    if (pageIndex == 1 && CollectionUtils.isEmpty(informationPageResponse.response.getModule().rows)) {
                        notData();
                        mCleanAllHis.setVisibility(View.GONE);
                        mAllHot.setVisibility(View.GONE);
                        v_Height.setVisibility(View.GONE);
                        v_diver.setVisibility(View.GONE);
                        ((ClueSearchActivity) getActivity()).changeControls();
                        // handleData still receives the empty rows so the inherited list state is
                        // updated alongside the blank view.
                        handleData(informationPageResponse.response.getModule().rows, null);
                    } else {
                        mBlank.setVisibility(View.GONE);
                        mCleanAllHis.setVisibility(View.GONE);
                        mAllHot.setVisibility(View.GONE);
                        v_Height.setVisibility(View.GONE);
                        v_diver.setVisibility(View.GONE);
                        ((ClueSearchActivity) getActivity()).changeControls();
                        mInlist.setVisibility(View.VISIBLE);
                        // Saving here means a keyword enters history only after the server
                        // answered successfully with this branch.
                        cacheKeywork(keyword);
                        handleData(informationPageResponse.response.getModule().rows, null);
                    }

                } else {
                    // The error info goes to handleData and the message is also shown as a toast.
                    handleData(null, informationPageResponse.errorInfo);
                    ToastUtil.showToast(getActivity(), informationPageResponse.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                handleData(null, error);
            }
        });

    }

    /**
     * 获取缓存数据
     */
    private void showDatavoid() {
        // Reads the comma-joined history; an empty value leaves the divider, clear controls and
        // list untouched.
        key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);
            split = key.split(",");
            if (split != null && split.length > 0) {
                mhisClueList.clear();
                // Only fills the list; the caller notifies the history adapter.
                for (String linkage : split) {
                    mhisClueList.add(linkage);
                }
            }
        }
    }

    /**
     * 修改布局
     */
    @Override
    public void changeControls() {
        // Hides the blank and result views, then shows the history controls only if a stored
        // history string exists.
        mBlank.setVisibility(View.GONE);
        mInlist.setVisibility(View.GONE);
        key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);
        } else {
            v_diver.setVisibility(View.GONE);
            mCleanAllHis.setVisibility(View.GONE);
        }

        // Uses the hot list already loaded rather than requesting it again.
        if (CollectionUtils.isEmpty(mhotList)) {
            mAllHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
        } else {
            mAllHot.setVisibility(View.VISIBLE);
            v_Height.setVisibility(View.VISIBLE);
        }

    }


    //没有数据的情况
    public void notData() {
        // Shows the blank container with the no-data text and icon, and hides the reload button.
        mBlank.setVisibility(View.VISIBLE);

        mError.setText(R.string.lazy_refresh_no_data_area);
        Drawable icon = getResources().getDrawable(R.drawable.ic_no_data);
        if (icon != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first.
            icon.setBounds(0, 0,
                    icon.getIntrinsicWidth(),
                    icon.getIntrinsicHeight());
            mError.setCompoundDrawables(null, icon, null, null);
        }
        mReload.setVisibility(View.GONE);
    }

    @Override
    public View.OnClickListener onPricureItemClickListener() {
        // Each of these getters hands one of the click listeners below to the adapters.
        return picureOnItemClick;
    }

    @Override
    public View.OnClickListener onHotItemClickListener() {
        return hotOnItemClick;
    }

    @Override
    public View.OnClickListener onClueItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public View.OnClickListener onCluethemeClickListener() {
        return themeClick;
    }

    @Override
    public View.OnClickListener onClueTransparentClickListener() {
        return onTransparentClick;
    }

    @Override
    public View.OnClickListener onClueuserClickListener() {
        return userClick;
    }

    /**
     * 发布人头像点击事件
     */
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag carries the whole InformationVo; a null tag does nothing.
            InformationVo user = (InformationVo) v.getTag();
            if (user != null) {
                UserHomePageActivity.start(getActivity(), user.information.publishUserId);
            }
        }
    };

    /**
     * 透明遮罩点击事件，提示信息已删除
     */
    private View.OnClickListener onTransparentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtil.showToast(getActivity(), R.string.info_deleted_remind);
        }
    };

    /**
     * 专题tag 的点击事件
     */
    private View.OnClickListener themeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter stores the row position under R.id.position; the item at that position
            // supplies the theme id and name.
            InformationVo theme = mAdapter.getItem((int) v.getTag(R.id.position));
            ClueThemeListActivity.start(getActivity(), theme.information.themeContentId,
                    theme.themeContentName, false);
        }
    };


    private View.OnClickListener picureOnItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chip's position tag indexes mhisClueList, so it must match the list order the
            // adapter drew.
            userName = mhisClueList.get((int) v.getTag(R.id.position));
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_SEARCH_HISTORY");
        }
    };

    private View.OnClickListener hotOnItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow as the history chip, but the keyword comes from the hot item at the tagged
            // position.
            userName = mhotList.get((int) v.getTag(R.id.position)).keyword;
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_SEARCH_HOT");
        }
    };

    /**
     * 查询结果点击事件
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens unless the user passes checkLogin.
            if (user.checkLogin(getActivity())) {
                InformationVo informationVo = (InformationVo) v.getTag();
                // An item with delState 1 only shows the deleted notice and does not open the
                // detail screen.
                if (informationVo.information.delState == 1) {
                    ToastUtil.showToast(getActivity(), getString(R.string.info_deleted_remind));
                    return;
                }
                if (informationVo != null) {
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(informationVo.information.id), false, false, 0, 0, false);
                }
            }
        }
    };
}
