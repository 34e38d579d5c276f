/*
 * Searches topic posts by keyword and switches between a home panel (saved search history plus
 * server hot-search labels) and a paged result list. initParams reads the department, current
 * user, a private preferences store and the host activity's typed keyword, binds the views, then
 * fills the home panel before the base class takes over. A search stores the keyword in userName
 * and requests a page. Any page except an empty first page saves the keyword into a capped,
 * comma-joined history kept under one preferences key. Event-bus handlers keep loaded items in
 * step with removals and counter changes posted elsewhere, and the adapters get their click
 * listeners through interface getters.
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
import com.aldelin.linkage.adapter.TopicSearchAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Hotsearch;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.HotsearchListResponse;
import com.aldelin.linkage.api.response.TopicPageResponse;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.event.TopicTag;
import com.aldelin.linkage.ui.activity.TopicCommentActivity;
import com.aldelin.linkage.ui.activity.TopicSearchActivity;
import com.aldelin.linkage.ui.activity.TopicThemeListActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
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

public class TopicContentSearchFragment extends SearchFragment<TopicVo> implements
        View.OnClickListener, ClueSearchAdapter.OnItemClueChildViewClickListener,
        HotSearchAdapter.OnHotItemClickListener,
        StringListAdapter.OnPriceItemClickListener {
    /**
     * 缓存最大关键字数
     */
    private static final int MAN_CACHE = 6;

    /**
     * Sent with both the hot-search request and the topic search request.
     */
    protected String departmentNo = null;

    /**
     * Holds the current search keyword; onSearch, onQuickSearch and the history and hot-label
     * clicks overwrite it, and loadData searches with it.
     */
    private String userName;

    private TopicSearchAdapter topicSearchAdapter;

    private DrawableCenterTextView mReload;

    private LinearLayout mBlank, mAllHot, mCleanHis, mCleanAllHis;

    private View mInlist;

    private View v_diver;

    private View v_Height;

    private TextView mError;

    protected User user;

    /**
     * Backed by the "topic_content" file; history lives under "keyworld_list" as one comma-joined
     * string, and only ll_cleanHis wipes the whole file.
     */
    private SharedPreferences sp = null;

    private FlowLayout tcy_hot_label;
    private FlowLayout flowLayout;
    private HotSearchAdapter hotAdapter;

    /**
     * Newest-first history shown by the StringListAdapter in flowLayout; it is rebuilt from the
     * stored string after each save.
     */
    private ArrayList<String> mhisTopicList = new ArrayList<String>();
    /**
     * Filled only by a successful hot-search response with a non-empty module.
     */
    private ArrayList<Hotsearch> mhotList = new ArrayList<Hotsearch>();

    private StringListAdapter adapter;

    /**
     * Last raw history string read from preferences; noneSearchData checks it right after
     * showDatavoid sets it.
     */
    private String key;

    private String[] split = null;

    /**
     * Passed as the info-type argument of findHotSearch.
     */
    private final String INFOTYPE = "5";

    private TopicSearchActivity mSeekActivity;

    @Override
    public void initParams() {
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        user = App.getApplication().getCurrentUser();
        sp = getActivity().getSharedPreferences("topic_content", Context.MODE_PRIVATE);
        mSeekActivity = ((TopicSearchActivity) getActivity());
        // The host must be a TopicSearchActivity; its mUserName text, trimmed, becomes the first
        // keyword.
        userName = mSeekActivity.mUserName.getText().toString().trim();
        // initView must run before noneSearchData, which sets visibility on views that initView
        // finds.
        initView(rootView);
        noneSearchData();
        // Set before super.initParams so the base class already sees the lazy-adapter flag.
        mLazySetAdapter = true;

        super.initParams();
    }

    @Override
    protected BaseQuickAdapter<TopicVo, BaseViewHolder> initAdapter() {
        mEmptyView = new EmptyView(mContext, 1);
        mSwipeRefreshEnable = false;
        // The adapter gets the starting keyword here; onQuickSearch later updates it with
        // setUserName.
        topicSearchAdapter = new TopicSearchAdapter(mDataList, userName);
        topicSearchAdapter.setmOnItemClueChildViewClickListener(this);
        return topicSearchAdapter;
    }

    @Override
    protected void loadData() {
        // Searches with whatever keyword userName holds at that moment.
        onQuickSearch(userName);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_searchs;
    }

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
        mCleanHis.setOnClickListener(this);
        // Both flow layouts use the same item layout; each adapter gets this fragment as its click
        // source.
        adapter = new StringListAdapter(getActivity(), mhisTopicList, R.layout.activity_serch_item);
        adapter.setOnPriceItemClickListener(this);
        flowLayout.setAdapter(adapter);
        hotAdapter = new HotSearchAdapter(getActivity(), mhotList, R.layout.activity_serch_item);
        hotAdapter.setOnHotItemClickListener(this);
        tcy_hot_label.setAdapter(hotAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    // Hides the soft keyboard as soon as the user starts dragging the result list.
                    case RecyclerView.SCROLL_STATE_DRAGGING://正在被外部拖拽,一般为用户正在用手指滚动
                        KeyboardUtils.hideKeyboard(mContext);
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Empty keywords are ignored, so the home panel stays as it is.
     */
    public void haveSearchData(String keyword) {
        if (!StringUtils.isEmpty(keyword)) {
            onSearch(keyword);
        }
    }

    /**
     * Loads stored history into the list, hides the blank panel and asks the server for hot labels
     * behind a loading dialog. When offline it shows only a toast and leaves the hot section as it
     * was.
     */
    public void noneSearchData() {
        showDatavoid();
        mBlank.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            final Dialog dialog = LoadingDialog.bindActivity(mContext);
            dialog.show();
            ApiClient.findHotSearch(getActivity(), departmentNo, INFOTYPE, new GatewayCallback<HotsearchListResponse>() {
                @Override
                public void onSuccess(HotsearchListResponse response) {
                    // The dialog is dismissed before the response is checked, so it closes
                    // whatever the outcome.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // An unsuccessful response changes nothing and shows no message.
                    if (response.isSuccess()) {
                        if (CollectionUtils.isEmpty(response.response.getModule())) {
                            mAllHot.setVisibility(View.GONE);
                            v_Height.setVisibility(View.GONE);
                        } else {
                            mAllHot.setVisibility(View.VISIBLE);
                            v_Height.setVisibility(View.VISIBLE);
                            mhotList.clear();
                            mhotList.addAll(response.response.getModule());
                            hotAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(RequestError error) {
                    // The network is checked again to choose between the generic offline text and
                    // the server's error message.
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                    } else {
                        ToastUtil.showToast(getActivity(), error.getMessage());
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // When history exists, the result list is hidden and the adapter is told to redraw,
        // because showDatavoid replaced the list contents without notifying it.
        if (!StringUtils.isEmpty(key)) {
            mInlist.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventMainThread(SessionRecord sessionRecord) {
        // Events whose message equals this fragment's toString came from this fragment and are
        // skipped; of the rest, only type 5 is handled.
        if (!this.toString().equals(sessionRecord.message)) {
            if (sessionRecord.type != 5) {
                return;
            }
            if (mAdapter != null) {
                List<TopicVo> topics = mAdapter.getData();
                if (!CollectionUtils.isEmpty(topics)) {
                    TopicVo mTopicVo = null;
                    for (TopicVo mvs : topics) {
                        // Compares the post id with the event's startTime and removes the first
                        // match only.
                        if (mvs.casualTalk.id == sessionRecord.startTime) {
                            mTopicVo = mvs;
                            break;
                        }
                    }
                    if (mTopicVo != null) {
                        mAdapter.getData().remove(mTopicVo);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(TopicTag topicTag) {
        // Copies counters and praise/concern states onto every loaded item with the same post id,
        // redrawing once per match; events tagged with this fragment's toString are skipped.
        if (!this.toString().equals(topicTag.tag)) {
            if (mAdapter != null) {
                List<TopicVo> topics = mAdapter.getData();
                if (topics != null) {
                    for (TopicVo mvs : topics) {
                        if (mvs.casualTalk.id == topicTag.topic.casualTalk.id) {
                            mvs.casualTalk.praiseNum = topicTag.topic.casualTalk.praiseNum;
                            mvs.casualTalk.commentNum = topicTag.topic.casualTalk.commentNum;
                            mvs.casualTalk.concernNum = topicTag.topic.casualTalk.concernNum;
                            mvs.concernState = topicTag.topic.concernState;
                            mvs.praiseState = topicTag.topic.praiseState;
                            mvs.casualTalk.views = topicTag.topic.casualTalk.views;
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }
    }

    /**
     * Example: history [a,b,c,d,e,f] plus new g gives [g,a,b,c,d,e,f], then index 6 is removed,
     * leaving [g,a,b,c,d,e]. A duplicate keyword keeps its old position and nothing is added.
     */
    private void cacheKeywork(String keywork) {
        // 如果不重复则保存搜索关键字
        if (!StringUtils.isEmpty(keywork)) {
            boolean isNew = true;
            if (!CollectionUtils.isEmpty(mhisTopicList)) {
                for (String existsKeyword : mhisTopicList) {
                    if (existsKeyword.equals(keywork)) {
                        isNew = false;
                        break;
                    }
                }
            }
            if (isNew) {
                mhisTopicList.add(0, keywork);
            }
            while (mhisTopicList.size() > MAN_CACHE) {
                mhisTopicList.remove(MAN_CACHE);
            }
            // commit writes synchronously, so the stored string is current when it is read back on
            // the next line.
            sp.edit().putString("keyworld_list", TextUtils.join(",", mhisTopicList)).commit();
            // The in-memory list is rebuilt from the stored string, so it always matches what
            // showDatavoid would load later.
            split = sp.getString("keyworld_list", "").split(",");
            mhisTopicList.clear();
            for (String name : split) {
                mhisTopicList.add(name);
            }
            adapter.notifyDataSetChanged();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cleanHis://点击清除历史记录
                // clear removes every entry in the preferences file, not just the history key.
                sp.edit().clear().commit();
                mhisTopicList.clear();
                adapter.notifyDataSetChanged();
                mCleanAllHis.setVisibility(View.GONE);
                v_diver.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSearch(String query) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            mInlist.setVisibility(View.VISIBLE);
            userName = query;
            mCleanAllHis.setVisibility(View.GONE);
            mAllHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
            setLazyLoadAdapter();
        }
    }

    /**
     * Used by loadData: it mirrors the keyword into the host's edit box, requests the current page
     * directly and gives the adapter the new keyword.
     */
    private void onQuickSearch(String query) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            userName = query;
            mInlist.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.GONE);
            mAllHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
            ((TopicSearchActivity) getActivity()).changeEditView(userName);
            getData(userName);
            topicSearchAdapter.setUserName(userName);
        }

    }

    private void getData(String query) {
        // page and pageSize come from the base class.
        loadPublicPageData(page, pageSize, query);
    }


    private void loadPublicPageData(final int pageIndex, final int pageSize, final String query) {
        ApiClient.searchCasualTalks(getActivity(), departmentNo, query, pageIndex, pageSize, new GatewayCallback<TopicPageResponse>() {
            @Override
            public void onSuccess(TopicPageResponse response) {
                // Drops responses that arrive after the host has begun finishing.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    // An empty first page shows the no-data panel and does not save the keyword;
                    // an empty later page takes the other branch and still saves it.
                    if (pageIndex == 1 && CollectionUtils.isEmpty(response.response.getModule().rows)) {
                        notData();
                        mCleanAllHis.setVisibility(View.GONE);
                        mAllHot.setVisibility(View.GONE);
                        v_Height.setVisibility(View.GONE);
                        v_diver.setVisibility(View.GONE);
                        ((TopicSearchActivity) getActivity()).changeControls();
                        // Passes the empty rows on anyway so the base class finishes its loading
                        // state.
                        handleData(response.response.getModule().rows, null);
                    } else {
                        mBlank.setVisibility(View.GONE);
                        mCleanAllHis.setVisibility(View.GONE);
                        mAllHot.setVisibility(View.GONE);
                        v_Height.setVisibility(View.GONE);
                        v_diver.setVisibility(View.GONE);
                        ((TopicSearchActivity) getActivity()).changeControls();
                        mInlist.setVisibility(View.VISIBLE);
                        cacheKeywork(query);
                        handleData(response.response.getModule().rows, null);
                    }
                } else {
                    // Server-side failure: the base class gets the error info and the user sees
                    // the server's message.
                    handleData(null, response.errorInfo);
                    ToastUtil.showToast(getActivity(), response.getErrorMessage());
                }

            }

            @Override
            public void onError(RequestError error) {
                // Transport errors are handed to the base class with no toast here.
                handleData(null, error);
            }
        });
    }

    /**
     * 搜索为空显示历史搜索
     */
    private void showDatavoid() {
        // With no stored history the list and panels are left untouched.
        key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);
            split = key.split(",");
            if (split != null && split.length > 0) {
                mhisTopicList.clear();
                for (String name : split) {
                    mhisTopicList.add(name);
                }
            }
        }
    }


    @Override
    public void changeControls() {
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
        if (CollectionUtils.isEmpty(mhotList)) {
            mAllHot.setVisibility(View.GONE);
            v_Height.setVisibility(View.GONE);
        } else {
            mAllHot.setVisibility(View.VISIBLE);
            v_Height.setVisibility(View.VISIBLE);
        }
    }


    public void notData() {
        mBlank.setVisibility(View.VISIBLE);
        mError.setText(R.string.lazy_refresh_no_data_area);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic size first.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_no_data);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mError.setCompoundDrawables(null, drawable, null, null);
        }
        // The reload button is hidden because a search that found nothing has nothing to retry.
        mReload.setVisibility(View.GONE);
    }

    private View.OnClickListener picureOnItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The adapter tags each label with its index under R.id.position; the keyword is taken
            // from the history list at that index.
            userName = mhisTopicList.get((int) view.getTag(R.id.position));
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_SEARCH_HISTORY");
        }
    };

    private View.OnClickListener hotOnItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same position tag, but the keyword comes from the hot entry's keyword field.
            userName = mhotList.get((int) view.getTag(R.id.position)).keyword;
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_SEARCH_HOT");
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opening a post needs a logged-in user; the view's plain tag holds the TopicVo for
            // the tapped row.
            if( user.checkLogin(getActivity())){
                TopicVo topicVo = (TopicVo) view.getTag();
                if (topicVo.casualTalk.delState == 1) {//信息处于删除状态
                    ToastUtil.showToast(getActivity(),getString(R.string.info_deleted_remind));
                } else {
                    if (topicVo != null) {
                        TopicCommentActivity.start(getActivity(), null, topicVo.casualTalk.id, false, 0L, 0L);
                    }
                }
            }
        }
    };
    private View.OnClickListener themeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the item and user listeners, this one reads a position tag and looks the item
            // up in the adapter.
            TopicVo topicVo = mAdapter.getItem((Integer) view.getTag(R.id.position));
            TopicThemeListActivity.start(getActivity(), topicVo.casualTalk.themeContentId, topicVo.casualTalk.themeContentName);
        }
    };
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TopicVo dbs = (TopicVo) view.getTag();

            if (dbs != null) {
                // Opens the home page of the post's publisher.
                UserHomePageActivity.start(getActivity(), dbs.casualTalk.publishUserId);
            }
        }
    };

    private View.OnClickListener onTransparentClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shown when the overlay on a deleted post is tapped.
            ToastUtil.showToast(getActivity(), R.string.info_deleted_remind);
        }
    };

    /**
     * Each getter returns the same stored listener instance, so every row shares one listener per
     * kind of click.
     */
    @Override
    public View.OnClickListener onPricureItemClickListener() {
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
}
