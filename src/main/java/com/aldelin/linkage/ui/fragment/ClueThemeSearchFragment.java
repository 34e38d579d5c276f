/*
 * Searches clue theme labels by keyword and keeps a short search history in the activity's private
 * preferences file "clue_theme". initParams looks up the views, reads the keyword from the hosting
 * ClueSearchActivity's user-name field and fills the history flow layout from the stored
 * comma-joined string. loadData then runs onQuickSearch on that keyword, whose getData request
 * fills the result list through handleData. Only searches that return at least one label are added
 * to history by cacheKeywork. The fields userName (current keyword) and key (raw stored history)
 * decide whether the blank panel, the history block or the result list is shown.
 */
package com.aldelin.linkage.ui.fragment;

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
import com.aldelin.linkage.adapter.ClueThemeSearchAdapter;
import com.aldelin.linkage.adapter.StringListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ThemeLabel;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.ThemeLabelListResponse;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.activity.ClueSearchActivity;
import com.aldelin.linkage.widget.FlowLayout;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.widget.EmptyView;

import java.util.ArrayList;

/**
 * 线索主题搜索
 */
public class ClueThemeSearchFragment extends SearchFragment<ThemeLabel>
        implements View.OnClickListener, StringListAdapter.OnPriceItemClickListener {

    /**
     * Upper bound on stored history keywords; cacheKeywork trims everything from index 6 onward.
     */
    private static final int MAN_CACHE = 6;
    private StringListAdapter adapter;
    private SharedPreferences sp = null;
    private LinearLayout mCleanHis;
    private TextView mError;
    private LinearLayout mCleanAllHis;
    private FlowLayout flowLayout;
    private View mInlist;
    private DrawableCenterTextView mReload;
    private LinearLayout mBlank;
    private View v_diver;
    /**
     * History keywords in display order, newest first; it is the backing list of the flow layout
     * adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<String> mhisThemeList = new ArrayList<>();
    /**
     * Raw comma-joined history read from preferences; initData, noneSearchData and changeControls
     * treat an empty value as no history.
     */
    private String key;
    /**
     * Current search keyword; loadData searches with whatever value this holds.
     */
    private String userName;
    private String[] split = null;
    protected User user;
    private ClueSearchActivity mSeekActivity;
    protected String departmentNo = null;
    /**
     * Sent as the info-type argument of every theme search request.
     */
    private final String INFOTYPE = "0";
    /**
     * Values passed to notData: normalType shows the blank panel with no message, abnormalityType
     * shows the no-data message and icon.
     */
    private int normalType = 1;
    private int abnormalityType = 2;

    @Override
    public void initParams() {
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        user = App.getApplication().getCurrentUser();
        sp = getActivity().getSharedPreferences("clue_theme", Context.MODE_PRIVATE);
        mSeekActivity = (ClueSearchActivity) getActivity();
        // The keyword is read from the activity's input here, so the first loadData searches
        // whatever was typed before this fragment was set up.
        userName = mSeekActivity.mUserName.getText().toString().trim();
        // initView must run before initData, because initData's history and blank-panel updates
        // use the views it looks up.
        initView(rootView);
        initData();
        mLazySetAdapter=true;
        super.initParams();
    }

    @Override
    protected BaseQuickAdapter<ThemeLabel, BaseViewHolder> initAdapter() {
        mEmptyView = new EmptyView(mContext, 1);
        // Swipe refresh and paging are turned off, so each search shows one response as a single
        // page.
        mSwipeRefreshEnable = false;
        mHasMore = false;
        return new ClueThemeSearchAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        // Searches with the current userName; onSearch and history taps change userName before
        // handing off to setLazyLoadAdapter.
        onQuickSearch(userName);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_theme_content_search;
    }

    private void initView(View rootView) {
        v_diver = rootView.findViewById(R.id.v_diver);
        mBlank = (LinearLayout) rootView.findViewById(R.id.ll_reload);
        mError = (TextView) rootView.findViewById(R.id.tv_error);
        mReload = (DrawableCenterTextView) rootView.findViewById(R.id.btn_reload);
        mCleanHis = (LinearLayout) rootView.findViewById(R.id.ll_cleanHis);
        mCleanAllHis = (LinearLayout) rootView.findViewById(R.id.ll_cleanAllHis);
        flowLayout = (FlowLayout) rootView.findViewById(R.id.tcy_my_label);
        mInlist = rootView.findViewById(R.id.in_list);
        mCleanHis.setOnClickListener(this);
        adapter = new StringListAdapter(getActivity(), mhisThemeList,
                R.layout.activity_serch_item);
        adapter.setOnPriceItemClickListener(this);
        flowLayout.setAdapter(adapter);
        // Dragging the results list hides the soft keyboard; other scroll states leave it alone.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyboard(mContext);
                }
            }
        });
    }

    public void initData() {
        // Loads stored history first so the history block shows when present; with neither a
        // keyword nor history, the blank panel is shown without an error message.
        showDatavoid();
        if (StringUtils.isEmpty(userName)
                && StringUtils.isEmpty(key)) {
            notData(normalType);
        }
    }

    public void haveSearchData(String s) {
        if (!StringUtils.isEmpty(s)) {
            onSearch(s);
        }
    }

    /**
     * Resets the screen when the search box is emptied: stored history hides the result list and
     * redraws history, while a keyword with no history shows the blank panel with its error text
     * and reload button hidden.
     */
    public void noneSearchData() {
        mBlank.setVisibility(View.GONE);
        showDatavoid();
        if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {
            notData(normalType);
        } else {
            if (!StringUtils.isEmpty(key)) {
                mInlist.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else if (!StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {
                mBlank.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                mReload.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cleanHis:
                // 清除本地保存的内容
                sp.edit().clear().commit();
                mhisThemeList.clear();
                adapter.notifyDataSetChanged();
                mCleanAllHis.setVisibility(View.GONE);
                v_diver.setVisibility(View.GONE);
                notData(normalType);
                break;
            default:
                break;
        }
    }

    @Override
    public View.OnClickListener onPricureItemClickListener() {
        return pictureClick;
    }

    private View.OnClickListener pictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each history chip carries its index in mhisThemeList under the R.id.position tag;
            // the matching keyword becomes the new search keyword.
            userName = mhisThemeList.get((Integer) v.getTag(R.id.position));
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_SEARCH_HISTORY");
        }
    };

    /**
     * Puts a keyword at the front of history unless an equal entry already exists, in which case
     * the order is unchanged. Example: with six entries, a new keyword makes seven and the loop
     * removes index 6, the oldest. The list is then saved as one comma-joined string and read back
     * from preferences, so a keyword containing a comma returns as several entries.
     */
    private void cacheKeywork(String text) {
        if (!StringUtils.isEmpty(text)) {
            boolean isAdd = true;
            if (!CollectionUtils.isEmpty(mhisThemeList)) {
                for (String his : mhisThemeList) {
                    if (his.equals(text)) {
                        isAdd = false;
                    }
                }
            }
            if (isAdd) {
                mhisThemeList.add(0, text);
            }
            while (mhisThemeList.size() > MAN_CACHE) {
                mhisThemeList.remove(MAN_CACHE);
            }
            sp.edit().putString("keyworld_list", TextUtils.join(",", mhisThemeList)).commit();
            split = sp.getString("keyworld_list", "").split(",");
            mhisThemeList.clear();
            for (String s : split) {
                mhisThemeList.add(s);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch(String text) {
        // Without a network only a toast is shown, and userName keeps its previous value.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            mInlist.setVisibility(View.VISIBLE);
            userName = text;
            mCleanAllHis.setVisibility(View.GONE);
            setLazyLoadAdapter();
        }
    }

    private void onQuickSearch(String text) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            userName = text;
            mInlist.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.GONE);
            ((ClueSearchActivity) getActivity()).changeEditView(text);
            getData(text);
        }
    }

    private void getData(final String keyWord) {
        ApiClient.searchThemeContents(getActivity(), departmentNo, keyWord, INFOTYPE,
                new GatewayCallback<ThemeLabelListResponse>() {
                    @Override
                    public void onSuccess(ThemeLabelListResponse response) {
                        // Once the host is finishing, the response is dropped, so no views are
                        // touched.
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                // An empty result shows the no-data panel and still passes the
                                // empty list to handleData to clear old results; the keyword is
                                // not added to history.
                                if (CollectionUtils.isEmpty(response.response.getModule())) {
                                        notData(abnormalityType);
                                    mCleanAllHis.setVisibility(View.GONE);
                                    v_diver.setVisibility(View.GONE);
                                    ((ClueSearchActivity) getActivity()).changeControls();
                                    handleData(response.response.getModule(), null);
                                } else {
                                    mBlank.setVisibility(View.GONE);
                                    mCleanAllHis.setVisibility(View.GONE);
                                    v_diver.setVisibility(View.GONE);
                                    ((ClueSearchActivity) getActivity()).changeControls();
                                    mInlist.setVisibility(View.VISIBLE);
                                    // Only a search that found labels is remembered.
                                    cacheKeywork(keyWord);
                                    handleData(response.response.getModule(), null);
                                }
                            } else {
                                // A gateway failure goes to handleData as an error and is also
                                // shown as a toast.
                                handleData(null, response.errorInfo);
                                ToastUtil.showToast(getActivity(), response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError e) {
                        handleData(null, e);
                    }
                });
    }

    /**
     * Reloads history from preferences into mhisThemeList and shows the history header when
     * anything is stored. With nothing stored, the list and header stay as they were. Callers
     * notify the adapter themselves.
     */
    private void showDatavoid() {
        key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);
            split = key.split(",");
            if (split != null && split.length > 0) {
                mhisThemeList.clear();
                for (String s : split) {
                    mhisThemeList.add(s);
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
            adapter.notifyDataSetChanged();
        } else {
            v_diver.setVisibility(View.GONE);
            mCleanAllHis.setVisibility(View.GONE);
            notData(normalType);
        }
    }

    public void notData(int type) {
        mBlank.setVisibility(View.VISIBLE);
        if (type==normalType){
            mError.setVisibility(View.GONE);
        }else {
            mError.setVisibility(View.VISIBLE);
            mError.setText(R.string.lazy_refresh_no_data_area);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its intrinsic size before it is attached.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_no_data);
            if (drawable!=null){
                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                    mError.setCompoundDrawables(null,drawable,null,null);
            }
        }
        // The reload button is hidden in both modes.
        mReload.setVisibility(View.GONE);
    }
}
