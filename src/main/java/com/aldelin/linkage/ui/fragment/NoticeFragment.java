/*
 * Shows paged operation notices for the department currently selected in the application's area
 * entity, and reloads only when that department changes. onResume and Marker2 events both go
 * through refreshIfNeed, which records the department that loadPublicPageData then sends with each
 * page request. StatusRecord events remove a matching notice from the list in place, and tapping a
 * notice opens its detail screen by id.
 */
package com.aldelin.linkage.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.NoticeAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.NoticeVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NoticePageResponse;
import com.aldelin.linkage.event.Marker2;
import com.aldelin.linkage.event.StatusRecord;
import com.aldelin.linkage.ui.activity.OperationNoticeDetailActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class NoticeFragment extends BaseListFragment<NoticeVo>{

  private String mDepartmentNo;

  @Override public void initParams() {
    super.initParams();
    mActionBarHost.setTitleBarVisibility(true);
    setTitle(R.string.notice);
    // INVISIBLE hides the back button but keeps its space in the title bar.
    getActionBarHost().getLeftBtn().setVisibility(View.INVISIBLE);
  }

  @Override protected BaseQuickAdapter<NoticeVo, BaseViewHolder> initAdapter() {
    NoticeAdapter adapter = new NoticeAdapter(mDataList,mContext);
    // Every page request from this fragment asks for 15 rows.
    pageSize = 15;
    mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
    return adapter;
  }

  @Override protected void loadData() {
    loadPageData(page, pageSize);
  }

  @Override public void onResume() {
    super.onResume();
    refreshIfNeed();
  }

  private void refreshIfNeed() {
    String departmentNo = App.getApplication().getAreaSpecialEntity().departmentNo;
    // The reload is skipped only when the department is non-empty and equal to the stored one.
    // With stored "A", a current "A" returns, while a current "B" stores "B" and refreshes; an
    // empty department refreshes on every call.
    if (!TextUtils.isEmpty(departmentNo) && departmentNo.equals(mDepartmentNo)) {
      return;
    }
    mDepartmentNo = departmentNo;
    refreshData();
  }

  private void loadPageData(int page, int pageSize) {
    loadPublicPageData(page, pageSize);
  }

  private void loadPublicPageData(int page, int pageSize) {
    // The department is captured when the request starts, so the reply can compare it with the
    // field's value when it arrives.
    String mDepartmentNo = this.mDepartmentNo;
    ApiClient.findOperationNotices(getActivity(), mDepartmentNo, page, pageSize, new GatewayCallback<NoticePageResponse>() {
      @Override public void onSuccess(NoticePageResponse response) {
        // An answer for a department that is no longer current (the first load can start before
        // onResume sets it) is dropped, so it cannot replace the current department's list.
        if (!TextUtils.equals(mDepartmentNo, NoticeFragment.this.mDepartmentNo)) {
          return;
        }
        onDataSuccess(response);
      }

      @Override public void onError(RequestError error) {
        super.onError(error);
        onDataError(error);
      }
    });
  }

  private void onDataSuccess(NoticePageResponse response) {
    if (response.isSuccess()) {
      handleData(response.getModule().rows, null);
    } else {
      onDataError(response.errorInfo);
    }
  }

  private void onDataError(Exception error) {
    handleError(error);
  }

  @Subscribe public void onEventMainThread(Marker2 obj) {
    // Marker2 triggers the check only while the fragment is resumed; otherwise the next onResume
    // does it.
    if (isResumed()) {
      refreshIfNeed();
    }
  }

  @Subscribe public void onEventMainThread(StatusRecord statusRecord) {
    if (mAdapter != null) {
      NoticeVo remindEvent = null;
      List<NoticeVo> events = mAdapter.getData();
      if (events != null) {
        // Finds the notice whose id equals the event's updateTime. If several match, the last one
        // found is kept, and nothing happens when none match.
        for (NoticeVo event : events) {
          if (event.id == statusRecord.updateTime) {
            remindEvent = event;
          }
        }
        if (remindEvent != null) {
          mAdapter.remove(mAdapter.getData().indexOf(remindEvent));
        }
      }
    }
  }

  @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    NoticeVo noticeVo = mAdapter.getItem(position);
    OperationNoticeDetailActivity.launch(getActivity(), noticeVo.id);
  }
}
