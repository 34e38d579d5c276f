/*
 * Shows a paged list of information items near a longitude and latitude that come from the
 * fragment arguments. The base list class calls loadData with its current page and page size. That
 * issues searchNearbyInformation, and the rows or the error go back through handleData. Tapping a
 * row opens the detail screen after a login check. An EventBus subscriber removes a row when a
 * SessionRecord from another sender names that item's id.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.aldelin.linkage.App;
import com.aldelin.linkage.adapter.AroundListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationPageResponse;
import com.aldelin.linkage.event.SessionRecord;
import com.aldelin.linkage.ui.activity.ClueDetailActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AroundListFragment extends BaseListFragment<InformationVo> {
    private int mState;
    private double longitude;
    private double latitude;

    @Override
    public void initParams() {
        // The arguments must hold these three keys. They are read before super.initParams, so the
        // state and coordinates are set before the base set-up continues, and initAdapter can hand
        // the coordinates to the adapter.
        mState = getArguments().getInt("progress_state");
        longitude = getArguments().getDouble("progress_x");
        latitude = getArguments().getDouble("progress_y");
        super.initParams();
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // The adapter shares mDataList with the base class and gets the search centre along with
        // it.
        return new AroundListAdapter(mDataList, longitude, latitude);
    }

    @Override
    protected void loadData() {
        loadPublicPageData(page, pageSize);
    }

    /**
     * 异步加载周边列表数据
     */
    private void loadPublicPageData(final int pageNo, final int sizeCount) {
        // The search radius is fixed at 5000; the unit is whatever searchNearbyInformation expects.
        ApiClient.searchNearbyInformation(getActivity(), longitude, latitude, 5000L, mState, pageNo, sizeCount, new GatewayCallback<InformationPageResponse>() {
            @Override
            public void onSuccess(InformationPageResponse result) {
                if (result.isSuccess()){
                    List<InformationVo> greetingVos = null;
                    // Paging is capped by state: with mState -1, pages 1 to 5 return rows, and any
                    // other state allows only pages 1 and 2. For example, mState 0 and page 3
                    // leave the list null.
                    if (mState == -1) {
                        if (result.response.getModule().page <= 5) {
                            greetingVos = result.response.getModule().rows;
                        }
                    } else {
                        if (result.response.getModule().page <= 2) {
                            greetingVos = result.response.getModule().rows;
                        }
                    }
                    // Both the in-range and the capped case reach handleData with no error. A page
                    // past the cap passes a null list instead of rows.
                    handleData(greetingVos, null);
                }else {
                    handleData(null, result.errorInfo);
                }
            }

            @Override
            public void onError(RequestError error) {
                handleData(null, error);
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (App.getApplication().getCurrentUser().checkLogin(getActivity())) {
            InformationVo greetingVo = mAdapter.getItem(position);
            if (greetingVo != null) {
                ClueDetailActivity.launch(getActivity(), null, String.valueOf(greetingVo.information.id), false, false, 0, 0, false);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(SessionRecord message) {
        // Events whose message equals this fragment's own toString are skipped, so only other
        // senders with type 0 cause a removal.
        if (!toString().equals(message.message) && message.type == 0) {
            if (mAdapter == null || CollectionUtils.isEmpty(mAdapter.getData())) {
                return;
            }
            List<InformationVo> data = mAdapter.getData();
            InformationVo item = null;
            for (InformationVo itemt : data
                    ) {
                // The item id is matched against the event's startTime field. For example,
                // startTime 42 selects the first row whose information.id is 42.
                if (itemt.information.id == message.startTime) {
                    item = itemt;
                    break;
                }
            }
            if (item != null) {
                // indexOf finds the position of the matched instance, and remove drops that single
                // row from the adapter.
                mAdapter.remove(mAdapter.getData().indexOf(item));
            }
        }

    }

}
