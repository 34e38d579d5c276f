/*
 * Lists today's clues for a data-center department, either newly added (type 0) or closed (type
 * 2). The type is chosen by asAdd or asClosed before the fragment is created and read back in
 * onCreate. Pages come from findTodayInformationStatistics with the current departmentNo and type,
 * and feed the base list through handleData or handleError. An action-bar button shows the current
 * organization name and opens DataCenterSelectAreaActivity; the chosen area returns as an OrgTree
 * event, which replaces departmentNo and the button text and reloads the list. Item clicks open
 * theme lists, user pages or clue details, and the transparent overlay removes a followed clue
 * after a server call.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ClueAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.Organization;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.event.OrgTree;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.activity.ClueThemeListActivity;
import com.aldelin.linkage.ui.activity.DataCenterSelectAreaActivity;
import com.aldelin.linkage.ui.activity.UserHomePageActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * 数据中心-线索
 */
public class DataCenterClueFragment extends BaseListFragment<InformationVo>
        implements ClueAdapter.OnItemChildViewClickListener {

    private int titleType;//标题类型（0 新增，2 办结）
    private String departmentNo;
    /**
     * Ids of the city, area and street last chosen in the area picker, copied from an OrgTree
     * event and passed back to the picker so it reopens on the same selection.
     */
    private long mCurrentCityId, mCurrentAreaId, mCurrentStreetId;
    /**
     * Organization level from the last OrgTree event.
     */
    private int mLevel;
    private String orgName;
    /**
     * Becomes true once an OrgTree event with loaded set has arrived; until then the picker is
     * launched in its initial mode.
     */
    private boolean unRepeatSelect = false;
    /**
     * Organization lists kept from the last OrgTree event, used to reopen the picker.
     */
    private ArrayList<Organization> mCityList = new ArrayList<>();
    private ArrayList<Organization> mAreaList = new ArrayList<>();
    private ArrayList<Organization> mStreetList = new ArrayList<>();

    /**
     * Must be called before the fragment is created, because onCreate reads the type argument;
     * asClosed does the same with type 2.
     */
    public void asAdd() {
        Bundle args = new Bundle();
        args.putInt("type", 0);
        setArguments(args);
    }

    public void asClosed() {
        Bundle args = new Bundle();
        args.putInt("type", 2);
        setArguments(args);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((ClueAdapter) mAdapter).releasePlayer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 (new clues) when no type was stored. getArguments must not be null here,
        // so asAdd or asClosed has to have been called first.
        titleType = getArguments().getInt("type", 0);
    }

    @Override
    public void initParams() {
        mActionBarHost.setTitleBarVisibility(true);
        initTitle();
        initActionBar();
        // Starts from the user's own data-center department; OrgTree events may replace it later.
        departmentNo = App.getApplication().getCurrentUser().getDataCenterDepartmentNo();
        initAdapter();
        super.initParams();
    }

    private void initTitle() {
        if (titleType == 0) {
            setTitle(R.string.add_new_today_clue);
        } else if (titleType == 2) {
            setTitle(R.string.closed_new_today_clue);
        }
    }

    private void initActionBar() {
        // Level 4 users get no area button, so their list stays on their own department.
        if (user.getDataCenterLevel() != 4) {
            if (user.getDataCenterOrgName() != null) {
                // Names longer than four characters are shortened by updataArea before display,
                // and the whole-province check compares against this shortened name.
                orgName = updataArea(user.getDataCenterOrgName());
            } else {
                orgName = getString(R.string.location_unknown);
            }
            ActionBarHost.ActionItem actionItem = new ActionBarHost.ActionItem(
                    orgName.equals(getString(R.string.zhe_jiang_province)) ? getString(R.string.whole_province) : orgName,
                    R.drawable.home_icon_down, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.checkLogin(getActivity())) {
                        if (user.getDataCenterLevel() < 4) {
                            // With a previous selection the picker reopens on the saved ids and
                            // lists. Otherwise it opens fresh if the user's organization is known,
                            // and if not, a toast says the location is unknown.
                            if (unRepeatSelect) {
                                DataCenterSelectAreaActivity.launch(getActivity(), false,
                                        mLevel, mCurrentCityId, mCurrentAreaId, mCurrentStreetId,
                                        mCityList, mAreaList, mStreetList);
                            } else if (user.getDataCenterOrgName() != null) {
                                DataCenterSelectAreaActivity.launch(getActivity(), true);
                            } else {
                                ToastUtil.showToast(getActivity(), R.string.user_location_unknown);
                            }
                        }
                    }
                }
            });
            mActionBarHost.addTextActionButton(actionItem);
        }
    }

    @Override
    protected BaseQuickAdapter<InformationVo, BaseViewHolder> initAdapter() {
        ClueAdapter adapter = new ClueAdapter(mDataList, 1, getClass());
        // Registers this fragment as the handler for the adapter's child-view clicks.
        adapter.setOnItemChildViewClickListener(this);
        mEmptyView.setEmptyStatus(R.string.no_data_center);
        return adapter;
    }

    @Override
    protected void loadData() {
        // page and pageSize come from the base list fragment; both helper methods only pass them
        // on.
        loadPageData(page, pageSize);
    }

    private void loadPageData(int page, int pageSize) {
        loadPublicPageData(page, pageSize);
    }

    private void loadPublicPageData(int page, int pageSize) {
        // The request filters by the current departmentNo and titleType, so an area change or a
        // different type gives a different list.
        ApiClient.findTodayInformationStatistics(getActivity(), departmentNo, titleType, page,
                pageSize,
                new GatewayCallback<InformationPageResponse>() {
                    @Override
                    public void onSuccess(InformationPageResponse response) {
                        onDataSuccess(response);
                    }

                    @Override
                    public void onError(RequestError e) {
                        handleError(e);
                    }
                });
    }

    private void onDataSuccess(InformationPageResponse response) {
        // A successful reply hands its rows to the base list; a failed one is handled like a
        // transport error.
        if (response.isSuccess()) {
            handleData(response.response.getModule().rows, null);
        } else {
            handleError(response.errorInfo);
        }
    }

    @Override
    public View.OnClickListener onTransparentClickListener() {
        return onTransparentClick;
    }

    @Override
    public View.OnClickListener onItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public View.OnClickListener userClickListener() {
        return userClick;
    }

    /**
     * No operation, praise or comment handlers are supplied from this fragment.
     */
    @Override
    public View.OnClickListener onOperationClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener onPraiseClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener onCommentClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener onThemeClickListener() {
        return themeClick;
    }

    private View.OnClickListener themeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clickable child carries its adapter position as its plain tag.
            InformationVo vo = mAdapter.getItem((int) v.getTag());
            AnalyticsUtil.trackEvent(getActivity(), "EVENT_INFORMATION_LIST_CLICK_THEME");
            // Opens the theme list for the clue's theme content id and theme name.
            ClueThemeListActivity.start(getActivity(), vo.information.themeContentId, vo.themeContentName, false);
        }
    };
    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InformationVo vo = mAdapter.getItem((int) v.getTag());
            if (vo != null) {
                UserHomePageActivity.start(getActivity(), vo.information.publishUserId);
            }
        }
    };
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only taps on the content view are tracked, but any tapped view still opens the
            // detail screen below.
            switch (v.getId()) {
                case R.id.content:
                    AnalyticsUtil.trackEvent(getActivity(), "EVENT_CLUE_LIST_CLICK_CONTENT");
                    break;
                default:
                    break;
            }
            if (user.checkLogin(getActivity())) {
                InformationVo vo = mAdapter.getItem((int) v.getTag());
                if (vo != null) {
                    // Passes the clue id as a string; the remaining arguments are the same fixed
                    // values for every item in this list.
                    ClueDetailActivity.launch(getActivity(), null, String.valueOf(vo.information.id),
                            false, false, 0L, 0L, true);
                }
            }
        }
    };

    private View.OnClickListener onTransparentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (user.checkLogin(getActivity())) {
                InformationVo vo = mAdapter.getItem((int) v.getTag());
                // The notice is shown before the request is sent, whatever the server later
                // answers.
                ToastUtil.showToast(getActivity(), R.string.info_deleted_remind);
                deleteConcern(vo);
            }
        }
    };

    //取消关注
    private void deleteConcern(final InformationVo vo) {
        // On success with a true module, the item is removed from the adapter data and the whole
        // list is redrawn; otherwise the server message is shown. Transport errors show a network
        // message when offline, else the error text.
        ApiClient.updateConcern(getActivity(), vo.information.id, user.getId(), new
                GatewayCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess() && response.response.getModule()) {
                                mAdapter.getData().remove(vo);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(getActivity(), response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtil.showToast(getActivity(),
                                    com.aldelin.linkage.R.string.errcode_network_unavailable);
                        } else {
                            ToastUtil.showToast(getActivity(), error.getErrorMessage());
                        }
                    }
                });
    }

    @Subscribe
    public void onEventMainThread(OrgTree event) {
        // Events without loaded set, or arriving before the adapter exists, are ignored.
        if (mAdapter != null && event.loaded) {
            unRepeatSelect = event.loaded;
            mLevel = event.level;
            // The OrgTree fields startTime, endTime and duration carry the city, area and street
            // ids here, and parents, children and selected carry the matching lists.
            mCurrentCityId = event.startTime;
            mCurrentAreaId = event.endTime;
            mCurrentStreetId = event.duration;
            mCityList = event.parents;
            mAreaList = event.children;
            mStreetList = event.selected;
            // Back at the user's own level, the user's own organization is restored. Otherwise the
            // chosen id is looked up in the list for that level: level 2 in parents by city id,
            // level 3 in children by area id, level 4 in selected by street id. If nothing
            // matches, orgName and departmentNo keep their previous values.
            if (event.level == user.getDataCenterLevel()) {
                orgName = updataArea(user.getDataCenterOrgName());
                departmentNo = user.getDataCenterDepartmentNo();
            } else if (event.level == 2 && event.parents != null) {
                for (Organization org : event.parents) {
                    if (org.id == event.startTime) {
                        orgName = updataArea(org.orgName);
                        departmentNo = org.departmentNo;
                        break;
                    }
                }
            } else if (event.level == 3 && event.children != null) {
                for (Organization org : event.children) {
                    if (org.id == event.endTime) {
                        orgName = updataArea(org.orgName);
                        departmentNo = org.departmentNo;
                        break;
                    }
                }
            } else if (event.level == 4 && event.selected != null) {
                for (Organization org : event.selected) {
                    if (org.id == event.duration) {
                        orgName = updataArea(org.orgName);
                        departmentNo = org.departmentNo;
                        break;
                    }
                }
            }
            // Updates the first action button, which is the area button added in initActionBar,
            // then reloads the list for the new department.
            mActionBarHost.actionButtons.get(0).setText(
                    orgName.equals(getString(R.string.zhe_jiang_province)) ?
                            getString(R.string.whole_province) : orgName);
            refreshData();
        }
    }

    /**
     * Shortens names longer than four characters to their first three characters plus an ellipsis:
     * a six-character name becomes three characters and "...", while names of four or fewer
     * characters are returned unchanged. Expects a non-null name.
     */
    private String updataArea(String areaName) {
        return areaName.length() > 4 ? areaName.substring(0, 3) + "..." : areaName;
    }
}
