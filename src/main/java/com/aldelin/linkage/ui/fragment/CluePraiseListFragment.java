/*
 * Shows a paged list of the users who praised one clue. newInstance stores the clue id in the
 * arguments and onCreate reads it back, so the id is set before loadData requests a page. Results
 * and errors go through the base class's handleData. The RecyclerView is exposed to
 * ScrollableHelper, and a TimedTitle event refreshes the list while the fragment is attached.
 */
package com.aldelin.linkage.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.PraiseAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.PriseUser;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.PriseUserPageResponse;
import com.aldelin.linkage.event.TimedTitle;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.ScrollableHelper;
import com.aldelin.mobilelibrary.error.RequestError;

import org.greenrobot.eventbus.Subscribe;

public class CluePraiseListFragment extends BaseListFragment<PriseUser> implements ScrollableHelper.ScrollableViewProvider {

    private long clueId;

    public static CluePraiseListFragment newInstance(long clueId) {
        CluePraiseListFragment fragment = new CluePraiseListFragment();
        Bundle args = new Bundle();
        // The id goes into the arguments bundle, which the framework keeps when it recreates the
        // fragment.
        args.putLong("clue_id", clueId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires that the fragment be created through newInstance; otherwise getArguments()
        // returns null here.
        clueId = getArguments().getLong("clue_id");
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_clue_praise;
    }

    private void loadPublicPageData(int page, int pageSize) {
        // The page is requested for clueId with 0L as the fixed second id.
        ApiClient.findPraiseUsers(getActivity(), clueId, 0L, page, pageSize, new GatewayCallback<PriseUserPageResponse>() {
            @Override
            public void onSuccess(PriseUserPageResponse result) {

                // When the outer check fails, the failure is shown as a toast and also passed to
                // handleData, so the base list gets an error signal in that case.
                if (result.isSuccess()) {
                    if (result.isSuccess()) {
                        handleData(result.response.getModule().rows, null);
                    } else {
                        handleData(null, result.errorInfo);
                    }
                } else {
                    // A response that reports failure shows its message as a toast.
                    ToastUtil.showToast(getActivity(), result.getErrorMessage());
                    handleData(null, result.errorInfo);
                }
            }

            @Override
            public void onError(RequestError e) {
                // A failed request shows the error's own message and also reaches handleData as an
                // error.
                ToastUtil.showToast(getActivity(), e.getErrorMessage());
                handleData(null, e);
            }
        });
    }


    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    @Override
    protected BaseQuickAdapter<PriseUser, BaseViewHolder> initAdapter() {
        // Swipe-to-refresh and the empty view are both turned off for this list.
        mSwipeRefreshEnable = false;
        mUseEmptyView = false;
        return new PraiseAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        loadPublicPageData(page, pageSize);
    }


    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(TimedTitle tag) {
        // Events arriving while the fragment is detached or before its adapter exists are ignored.
        if (!isAdded() || mAdapter == null) {
            return;
        }
        refreshData();
    }

}
