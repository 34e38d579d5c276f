/*
 * Searches information items by an address keyword within the current user's department and keeps
 * a history of recent keywords. The history is stored in the "address_theme" preferences as one
 * comma-joined string under "keyworld_list" and mirrored in mhisAddressList, which a
 * StringListAdapter shows in a FlowLayout. Results go into a ThemeSearchAdapter built on the base
 * class's mDataList. The host must be a ClueSearchActivity: its edit field seeds the first
 * keyword, and the callbacks call back into it through changeEditView and changeControls.
 * Visibility of the blank panel, the history block and the result list is switched by notData,
 * showDatavoid and changeControls, depending on whether a keyword and a stored history exist.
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
import com.aldelin.linkage.adapter.StringListAdapter;
import com.aldelin.linkage.adapter.ThemeSearchAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.User;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.ClueSearchActivity;
import com.aldelin.linkage.ui.activity.ClueThemeListActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.KeyboardUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.FlowLayout;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;
import com.aldelin.mobilelibrary.widget.EmptyView;

import java.util.ArrayList;

public class ClueAddressSearchFragment extends SearchFragment<InformationVo>
        implements View.OnClickListener,
        ThemeSearchAdapter.ThemeSearchClickListener,
        StringListAdapter.OnPriceItemClickListener {
    private ClueSearchActivity mSeekActivity;
    private String key;
    private View v_diver, mInlist;
    private LinearLayout mBlank, mCleanHis, mCleanAllHis;
    private TextView mError;
    private DrawableCenterTextView mReload;
    private ThemeSearchAdapter themeSearchAdapter;
    /**
     * This is the most keywords kept in the history; cacheKeywork trims the list to this size.
     */
    private static final int MAN_CACHE = 6;
    private SharedPreferences sp = null;
    private ArrayList<String> mhisAddressList = new ArrayList<>();
    private String[] split = null;
    private FlowLayout flowLayout;
    private StringListAdapter adapter;
    private String userName;
    protected String departmentNo = null;
    protected User user;
    /**
     * These are the two modes passed to notData. Mode 1 shows the blank panel without text, and
     * mode 2 also shows the no-data message with its icon.
     */
    private int normalType = 1, abnormalityType = 2;

    @Override
    public void initParams() {
        departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
        user = App.getApplication().getCurrentUser();
        sp = getActivity().getSharedPreferences("address_theme", Context.MODE_PRIVATE);
        // The cast fails for any host other than ClueSearchActivity. The starting keyword comes
        // from that host's mUserName field.
        mSeekActivity = (ClueSearchActivity) getActivity();
        userName = mSeekActivity.mUserName.getText().toString().trim();
        // The views are bound before initData, because initData and notData write to them.
        initView(rootView);
        initData();
        // This flag is set before super.initParams so the base set-up sees it.
        mLazySetAdapter = true;
        super.initParams();
    }

    @Override
    protected BaseQuickAdapter<InformationVo, BaseViewHolder> initAdapter() {
        mEmptyView = new EmptyView(mContext, 1);
        mSwipeRefreshEnable = false;
        // The adapter is kept in a field so that onQuickSearch can pass later keywords to it.
        themeSearchAdapter = new ThemeSearchAdapter(mDataList, userName);

        themeSearchAdapter.setOnItemChildViewClickListener(this);

        return themeSearchAdapter;
    }

    @Override
    protected void loadData() {
        onQuickSearch(userName);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_theme_search;
    }

    private void initView(View view) {
        v_diver = view.findViewById(R.id.v_diver);
        mBlank = ((LinearLayout) view.findViewById(R.id.ll_reload));
        mError = (TextView) view.findViewById(R.id.tv_error);
        mReload = (DrawableCenterTextView) view.findViewById(R.id.btn_reload);
        mCleanHis = (LinearLayout) view.findViewById(R.id.ll_cleanHis);
        mCleanAllHis = (LinearLayout) view.findViewById(R.id.ll_cleanAllHis);
        flowLayout = (FlowLayout) view.findViewById(R.id.tcy_my_label);
        mInlist = view.findViewById(R.id.in_list);

        mCleanHis.setOnClickListener(this);

        // The history adapter wraps mhisAddressList itself. Any change to that list appears after
        // notifyDataSetChanged.
        adapter = new StringListAdapter(getActivity(), mhisAddressList, R.layout.activity_serch_item);
        adapter.setOnPriceItemClickListener(this);
        flowLayout.setAdapter(adapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // The soft keyboard is hidden as soon as the user starts dragging the
                        // results.
                        KeyboardUtils.hideKeyboard(mContext);
                        break;

                }
            }
        });

    }

    public void initData() {
        // History is loaded first. When there is neither a current keyword nor a stored history,
        // only the empty panel shows.
        showDatavoid();
        if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {
            notData(normalType);
        }
    }


    public void haveSearchData(String str) {
        // Empty input is ignored, so no search starts.
        if (!StringUtils.isEmpty(str)) {
            onSearch(str);
        }
    }

    public void noneSearchData() {
        // There are three outcomes. With no keyword and no history, the blank panel shows. With a
        // stored history, the results hide and the history chips redraw. With only a keyword, the
        // blank panel shows with its error text and reload button hidden.
        showDatavoid();
        if (StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {
            notData(normalType);
        } else if (!StringUtils.isEmpty(key)) {
            mInlist.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (!StringUtils.isEmpty(userName) && StringUtils.isEmpty(key)) {

            mBlank.setVisibility(View.VISIBLE);
            mError.setVisibility(View.GONE);
            mReload.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cleanHis:
                // This clears every entry in the "address_theme" file, not just the history key.
                // commit writes synchronously before the in-memory list is emptied.
                sp.edit().clear().commit();
                mhisAddressList.clear();
                adapter.notifyDataSetChanged();
                mCleanAllHis.setVisibility(View.GONE);
                v_diver.setVisibility(View.GONE);
                notData(normalType);
                break;
        }
    }


    /**
     * Keeps the history newest-first and at most MAN_CACHE long. Empty keywords are ignored. A
     * keyword already in the list is not moved, so its position stays the same.
     */
    private void cacheKeywork(String keyworks) {
        boolean isAdd = true;
        if (!StringUtils.isEmpty(keyworks)) {
            if (!CollectionUtils.isEmpty(mhisAddressList)) {
                for (String str : mhisAddressList) {
                    if (str.equals(keyworks)) {
                        isAdd = false;
                    }
                }
            }
            if (isAdd) {
                mhisAddressList.add(0, keyworks);
            }
            // When a new keyword pushes the list to 7 entries, index 6, the oldest, is removed,
            // leaving 6.
            while (mhisAddressList.size() > MAN_CACHE) {
                mhisAddressList.remove(MAN_CACHE);
            }

            sp.edit().putString("keyworld_list", TextUtils.join(",", mhisAddressList)).commit();

            // The list is rebuilt from the stored string. Because entries are joined and split on
            // commas, a keyword containing a comma comes back as separate entries.
            split = sp.getString("keyworld_list", "").split(",");
            mhisAddressList.clear();
            for (String str : split) {
                mhisAddressList.add(str);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch(String userName) {
        // Without a network only a toast appears. Otherwise the keyword is stored and the reload
        // is left to setLazyLoadAdapter rather than requesting data here.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            mInlist.setVisibility(View.VISIBLE);
            this.userName = userName;
            mCleanAllHis.setVisibility(View.GONE);
            setLazyLoadAdapter();
        }
    }

    private void onQuickSearch(String userName) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
        } else {
            this.userName = userName;
            mInlist.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.GONE);
            ((ClueSearchActivity) getActivity()).changeEditView(userName);
            getData(userName);
            // The results adapter gets the same keyword as the request.
            themeSearchAdapter.setUserName(this.userName);
        }
    }

    /**
     * 根据关键字获取数据
     */
    private void getData(String userName) {
        loadPublicPageData(page, pageSize, userName);
    }


    /**
     * 获取分页数据
     */
    private void loadPublicPageData(final int pageNo, final int sizeCount, final String userName) {
        // The search is scoped to the departmentNo read in initParams, with the keyword passed
        // through as given.
        ApiClient.searchInformationsByAddress(getActivity(), departmentNo, userName, pageNo, sizeCount, new GatewayCallback<InformationPageResponse>() {

            @Override
            public void onSuccess(InformationPageResponse result) {
                // Callbacks that arrive while isFinishing is true are dropped, so no view is
                // touched.
                if (!isFinishing()) {
                    if (result.isSuccess()) {
                        // An empty first page shows the no-data message in mode 2 and does not
                        // record the keyword. Every other successful response records it in the
                        // history. For example, page 1 with zero rows is not cached, but page 1
                        // with three rows is.
                        if (pageNo == 1 && CollectionUtils.isEmpty(result.response.getModule().rows)) {
                            notData(abnormalityType);
                            mCleanAllHis.setVisibility(View.GONE);
                            v_diver.setVisibility(View.GONE);
                            ((ClueSearchActivity) getActivity()).changeControls();
                            handleData(result.response.getModule().rows, null);
                        } else {
                            mBlank.setVisibility(View.GONE);
                            mCleanAllHis.setVisibility(View.GONE);
                            v_diver.setVisibility(View.GONE);
                            ((ClueSearchActivity) getActivity()).changeControls();
                            mInlist.setVisibility(View.VISIBLE);
                            cacheKeywork(userName);
                            handleData(result.response.getModule().rows, null);
                        }

                    } else {
                        // A failed response sends the error to the list and also shows its message
                        // as a toast. The onError path below only calls handleData.
                        handleData(null, result.errorInfo);
                        ToastUtil.showToast(getActivity(), result.getErrorMessage());
                    }
                }
            }

            @Override
            public void onError(RequestError error) {
                handleData(null, error);
            }
        });
    }

    private void showDatavoid() {
        // The last stored history string is kept in key, which other methods use to decide
        // visibility. If nothing is stored, mhisAddressList and the history views are left as they
        // were.
        key = sp.getString("keyworld_list", "");
        if (!StringUtils.isEmpty(key)) {
            v_diver.setVisibility(View.VISIBLE);
            mCleanAllHis.setVisibility(View.VISIBLE);
            split = key.split(",");
            if (split != null && split.length > 0) {
                mhisAddressList.clear();
                for (String str : split) {
                    mhisAddressList.add(str);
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
            notData(normalType);
        }

        adapter.notifyDataSetChanged();
    }

    public void notData(int nodate) {
        mBlank.setVisibility(View.VISIBLE);
        // Only the value 1 hides the text. Any other value shows the no-data message.
        if (nodate == 1) {
            mError.setVisibility(View.GONE);
        } else {
            mError.setVisibility(View.VISIBLE);
            mError.setText(R.string.lazy_refresh_no_data_area);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_no_data);
            if (drawable != null) {
                // Bounds are set from the drawable's intrinsic size, because setCompoundDrawables
                // draws using the bounds already on the drawable. The icon goes above the text.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                mError.setCompoundDrawables(null, drawable, null, null);
            }
        }
        mReload.setVisibility(View.GONE);
    }

    private View.OnClickListener themeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row position is read from the view's tag under R.id.position. The theme list
            // then opens for that item's themeContentId and name.
            int position = (int) v.getTag(R.id.position);
            InformationVo greetingVo = mAdapter.getItem(position);
            ClueThemeListActivity.start(getActivity(), greetingVo.information.themeContentId, greetingVo.themeContentName, false);
        }
    };

    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.checkLogin(getActivity())) {
                // The item is carried in the view's default tag. An item with delState 1 only
                // shows a reminder toast and the detail screen does not open.
                InformationVo greetingVo = (InformationVo) v.getTag();
                if (greetingVo.information.delState == 1) {
                    ToastUtil.showToast(getActivity(), getString(R.string.info_deleted_remind));
                } else {
                    if (greetingVo != null) {
                        ClueDetailActivity.launch(getActivity(), null, String.valueOf(greetingVo.information.id), false, false, 0, 0, false);
                    }
                }
            }
        }
    };

    @Override
    public View.OnClickListener onItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public View.OnClickListener onThemeClickListener() {
        return themeClick;
    }

    private View.OnClickListener pictureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.position);
            // Tapping a history chip makes its keyword the current one, reloads, hides the
            // keyboard and records an analytics event.
            userName = mhisAddressList.get(position);
            setLazyLoadAdapter();
            KeyboardUtils.hideKeyboard(mContext);
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_SEARCH_HISTORY");
        }
    };

    @Override
    public View.OnClickListener onPricureItemClickListener() {
        return pictureClick;
    }
}
