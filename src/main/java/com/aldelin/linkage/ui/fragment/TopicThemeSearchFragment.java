/*
 * Shows a topic search screen that lists search results or, when idle, a flow layout of up to six
 * past keywords. initParams reads the department, the user, the initial query from
 * TopicSearchActivity and the "topic_theme" preferences, then builds the views and the history
 * panel. A query reaches getData in one of two ways: directly through onQuickSearch, or through
 * onSearch and history taps, which set userName and call setLazyLoadAdapter while loadData passes
 * userName to onQuickSearch. Successful non-empty results save the keyword to history. The history
 * is stored as one comma-joined string under "keyworld_list" and reloaded into mhisThemeList
 * whenever it is shown.
 */
package com.aldelin.linkage.ui.fragment;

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
import com.aldelin.linkage.adapter.StringListAdapter;
import com.aldelin.linkage.adapter.TopicThemeSearchAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.ThemeLabelListResponse;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.activity.TopicSearchActivity;
import com.aldelin.linkage.widget.FlowLayout;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.widget.EmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * @类作用描述 搜索主题
 */

public class TopicThemeSearchFragment extends SearchFragment<ThemeLabel> implements View.OnClickListener, StringListAdapter.OnPriceItemClickListener {
    private SharedPreferences sp = null;//点击搜索后保存搜索关键字到本地
    /**
     * Backing list of the history flow layout's adapter. It is cleared and refilled in place,
     * never replaced, so the adapter keeps seeing the same list.
     */
    private ArrayList<String> mhisThemeList = new ArrayList<>();
    /**
     * Upper bound on kept history keywords; cacheKeywork trims anything at or past this index.
     */
    private static final int MAN_CACHE = 6;
    private List<ThemeLabel> mTheme = new ArrayList<>();
    private TopicSearchActivity mSeekActivity;
    protected String departmentNo = null;
    /**
     * Holds the last comma-joined history string read from preferences, not the current query; the
     * parameter of the same name in getData shadows it.
     */
    private String key;
    /**
     * Current query text, first taken trimmed from the activity's input field and then overwritten
     * by each search or history tap.
     */
    private String userName;
    private View mInlist;
    protected User user;
    private String[] split = null;
    private DrawableCenterTextView mReload;//重新加载
    private TextView mError;//错误提示语
    private LinearLayout mCleanHis, mBlank, mCleanAllHis;
    private FlowLayout flowLayout;
    private StringListAdapter adapter;
    private final String INFOTYPE = "5";
    private View v_diver;
        /**
         * Flags for notData: normalType shows the blank panel without a message, and
         * abnormalityType adds the no-data message and icon.
         */
        private int normalType = 1,abnormalityType=2;
    @Override
    public void initParams() {
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        user = App.getApplication().getCurrentUser();
        sp = getActivity().getSharedPreferences("topic_theme", getActivity().MODE_PRIVATE);
        mSeekActivity = (TopicSearchActivity) getActivity();
        userName = mSeekActivity.mUserName.getText().toString().trim();
        // initView and initData run only after sp, userName and mSeekActivity are set, because
        // initData reads the stored history and userName.
        initView(rootView);
        mLazySetAdapter = true;
        initData();

    }

    @Override
    protected BaseQuickAdapter<ThemeLabel, BaseViewHolder> initAdapter() {
        // Replaces the base empty view and clears mSwipeRefreshEnable and mHasMore before handing
        // over mDataList, the list the results adapter shows.
        mEmptyView = new EmptyView(mContext, 1);
        mSwipeRefreshEnable = false;
        mHasMore = false;
        return new TopicThemeSearchAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        // Reads userName, so onSearch and history taps set it before calling setLazyLoadAdapter;
        // the query then also passes onQuickSearch's network check.
        onQuickSearch(userName);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_theme_content_search;
    }
        private void initView(View view) {
        v_diver = view.findViewById(R.id.v_diver);
        mBlank = (LinearLayout) view.findViewById(R.id.ll_reload);
        mError = (TextView) view.findViewById(R.id.tv_error);
        mReload = (DrawableCenterTextView) view.findViewById(R.id.btn_reload);
        mCleanHis = (LinearLayout) view.findViewById(R.id.ll_cleanHis);
        mCleanAllHis = (LinearLayout) view.findViewById(R.id.ll_cleanAllHis);
        flowLayout = (FlowLayout) view.findViewById(R.id.tcy_my_label);
        mInlist = view.findViewById(R.id.in_list);

        mCleanHis.setOnClickListener(this);
        adapter = new StringListAdapter(getActivity(), mhisThemeList, R.layout.activity_serch_item);
        // Registers this fragment as the adapter's OnPriceItemClickListener;
        // onPricureItemClickListener returns picureOnItemClick.
        adapter.setOnPriceItemClickListener(this);
        flowLayout.setAdapter(adapter);
                // Hides the soft keyboard as soon as the user starts dragging the result list;
                // other scroll states are ignored.
                mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        KeyboardUtils.hideKeyboard(mContext);
                }
            }
        });


    }


    public void initData() {
        //判断有无数据
        showDatavoid();
        // Called once from initParams. It loads any stored history, and when there is neither an
        // initial query nor stored history, it shows the plain blank panel.
        if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {
            //第一次显示无数据
            notData(normalType);
        }
    }

//接收serchactivity传递过来的搜索值 有搜索值就搜索
    public void haveSearchData(String info) {
        // Null or empty text is ignored, leaving the current view as it is.
        if (!StringUtils.isEmpty(info)) {
            onSearch(info);
        }
    }

//接收serchactivity传递过来的null

    public void noneSearchData() {
        //判断有无数据
        showDatavoid();
        // Three cases after reloading history. Nothing typed and nothing stored gives the plain
        // blank panel. Any stored history hides the results and the blank panel and shows the
        // chips, whatever userName holds. Text with no history shows the blank panel with the
        // error text and the reload button hidden.
        if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {
            //第一次显示无数据
            notData(normalType);
        } else if(!StringUtils.isEmpty(key)){
            mInlist.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            mBlank.setVisibility(View.GONE);
        }else if (!StringUtils.isEmpty(userName)&& StringUtils.isEmpty(key)){
            mBlank.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            mReload.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cleanHis:
                //清除搜索记录
                sp.edit().clear().commit();
                // The clear() above empties the whole "topic_theme" preferences file, not only the
                // keyword entry; the in-memory list is emptied as well so the chips disappear.
                mhisThemeList.clear();
                adapter.notifyDataSetChanged();
                mCleanAllHis.setVisibility(View.GONE);
                v_diver.setVisibility(View.GONE);
                notData(normalType);
                break;
        }
    }

    //显示流式布局内容
    private void cacheKeywork(String info) {
        if (!StringUtils.isEmpty(info)) {
            // Despite its name, isExists stays true only when info is not yet in the list; a
            // duplicate keyword is neither added again nor moved to the front.
            boolean isExists = true;
            if (!CollectionUtils.isEmpty(mhisThemeList)) {

                for (String mythree : mhisThemeList) {
                    if (mythree.equals(info)) {
                        isExists = false;
                    }
                }
            }
            if (isExists)
            {
                // New keywords go to the front, so the newest is shown first and the oldest is the
                // one dropped when trimming.
                mhisThemeList.add(0, info);
            }
            //每次只能保存6条历史记录
            while (mhisThemeList.size() > MAN_CACHE) {
                // Removing index MAN_CACHE drops the oldest entry. For example, a new keyword
                // added to six stored ones gives size 7, and one removal brings it back to 6.
                mhisThemeList.remove(MAN_CACHE);
            }
            // commit() writes synchronously, and the list is then rebuilt from the string just
            // stored so memory and preferences match.
            sp.edit().putString("keyworld_list", TextUtils.join(",", mhisThemeList)).commit();
            split = sp.getString("keyworld_list", "").split(",");
            mhisThemeList.clear();
            for (String i : split) {
                mhisThemeList.add(i);
            }
            adapter.notifyDataSetChanged();//显示在列表上
        }
    }

    @Override
    public void onSearch(String query) {
        // Without a network only a toast is shown; userName and the visible panels stay unchanged.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            mInlist.setVisibility(View.VISIBLE);
            this.userName = query;
            mCleanAllHis.setVisibility(View.GONE);
            setLazyLoadAdapter();
        } else {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        }

    }


    /**
     * Unlike onSearch, it also copies the query into the activity's input field and calls getData
     * directly instead of going through setLazyLoadAdapter.
     */
    private void onQuickSearch(String query) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            this.userName = query;
            mInlist.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.GONE);
            ((TopicSearchActivity) getActivity()).changeEditView(query);
            getData(query);
        } else {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        }

    }


    //从网络上获取数据
    private void getData(final String key) {
        // The parameter key shadows the history field; INFOTYPE is passed unchanged along with the
        // department number.
        ApiClient.searchThemeContents(getActivity(), departmentNo, key, INFOTYPE, new GatewayCallback<ThemeLabelListResponse>() {
            @Override
            public void onSuccess(ThemeLabelListResponse result) {
                // Drops the response when isFinishing() reports true, before any view is touched.
                if (isFinishing()) return;
                if (result.isSuccess()) {
                    // An empty result shows the no-data message and is not added to history; only
                    // non-empty results reach cacheKeywork.
                    if (CollectionUtils.isEmpty(result.response.getModule())) {
                        notData(abnormalityType);
                        mCleanAllHis.setVisibility(View.GONE);
                        v_diver.setVisibility(View.GONE);
                        ((TopicSearchActivity) getActivity()).changeControls();
                        // handleData still receives the empty list, so the results adapter is
                        // updated for this search.
                        handleData(result.response.getModule(),null);
                    } else {
                        mBlank.setVisibility(View.GONE);
                        mCleanAllHis.setVisibility(View.GONE);
                        v_diver.setVisibility(View.GONE);
                        ((TopicSearchActivity) getActivity()).changeControls();
                        mInlist.setVisibility(View.VISIBLE);
                        cacheKeywork(key);
                        handleData(result.response.getModule(),null);
                    }
                } else {
                    // A gateway-level failure passes errorInfo to handleData and also toasts the
                    // message; a transport error in onError goes to handleData without a toast.
                    handleData(null,result.errorInfo);
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                handleData(null,error);
            }
        });
    }


    //显示主题列表
    private void showDatavoid() {
        // Refreshes the field key from preferences. An empty string means no history, and then the
        // list and panels are left as they were.
        key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);
            // Each comma-separated piece becomes one chip, in stored order, newest first.
            split = key.split(",");//获取输入的key值
            if (split != null && split.length > 0) {
                mhisThemeList.clear();
                for (String i : split) {
                    mhisThemeList.add(i);
                }
            }
        }
    }

    @Override //切换界面时有没有历史记录
    public void changeControls() {
        // Hides the results and the blank panel first, then shows either the history chips or,
        // with no stored history, the plain blank panel; mhisThemeList itself is not reloaded
        // here.
        mBlank.setVisibility(View.GONE);
        mInlist.setVisibility(View.GONE);
          key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)){
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
        }else {
            v_diver.setVisibility(View.GONE);
            mCleanAllHis.setVisibility(View.GONE);
            notData(normalType);
        }
    }


    //显示无数据
    public void notData(int flag) {
        // The blank panel is shown for either flag; only the message text and icon differ.
        mBlank.setVisibility(View.VISIBLE);
        if (flag == normalType) {
            mError.setVisibility(View.GONE);
        } else {
            mError.setVisibility(View.VISIBLE);
            mError.setText(R.string.lazy_refresh_no_data_area);
            // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
            // to the intrinsic size first; the icon sits above the text.
            Drawable nav_up = getResources().getDrawable(R.drawable.ic_no_data);
            if (nav_up != null) {
                nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(), nav_up.getIntrinsicHeight());
                mError.setCompoundDrawables(null, nav_up, null, null);
            }
        }


        // The reload button stays hidden in both cases.
        mReload.setVisibility(View.GONE);
    }

    //流式布局点击设置搜索值
    private View.OnClickListener picureOnItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chip's position comes from the tag stored under R.id.position and indexes
            // mhisThemeList, so the list must match what the flow layout shows.
            int index = (int) v.getTag(R.id.position);
            // userName is set before setLazyLoadAdapter because loadData reads it for the search.
            userName = mhisThemeList.get(index);
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_TOPIC_SEARCH_HISTORY");
        }
    };

    //流式布局点击设置搜索值
    @Override
    public View.OnClickListener onPricureItemClickListener() {
        // Returns the same listener instance every time; it tells chips apart by their position
        // tag.
        return picureOnItemClick;
    }
}
