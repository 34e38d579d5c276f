/*
 * Shows a paged list of news notices in one of three modes, copied from the host activity's
 * listType: the main list, notices related to a parent item, or followed notices. loadData
 * dispatches on that mode to the matching ApiClient query. Each query's successful reply feeds its
 * rows to handleData, and request errors go to handleError. Tapping a notice opens it in
 * NewsBrowserActivity, unless it is flagged deleted, in which case its follow entry is removed on
 * the server and then from the list. DeadlineRecord and ReadRecord events on the EventBus trigger
 * a full refresh.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.NewsAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.NewsInformationPageResponse;
import com.aldelin.linkage.event.DeadlineRecord;
import com.aldelin.linkage.event.ReadRecord;
import com.aldelin.linkage.ui.activity.MyConcernActivity;
import com.aldelin.linkage.ui.activity.NewInformationActivity;
import com.aldelin.linkage.ui.activity.NewsBrowserActivity;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * 信息公告fragmetn
 */
public class InforMationFragment extends  BaseListFragment<NewsInforMationVo> {
    /**
     * initParams sets only one of these two references, depending on which activity hosts the
     * fragment.
     */
    private NewInformationActivity informationActivity;
    private MyConcernActivity myConcernActivity;
    public static final int LIST_TYPE_MAIN=1;
    public static final int LIST_TYPE_RELATED=2;
    public static final int LIST_TYPE_MY_CONCERT=3;
    /**
     * Stays LIST_TYPE_MAIN only until initParams copies the host's value.
     */
    protected int listType=LIST_TYPE_MAIN;

    /**
     * The host must be NewInformationActivity or MyConcernActivity, since any other activity fails
     * the second cast; listType is copied before the base setup runs.
     */
    @Override
    public void initParams() {
        if (getActivity() instanceof NewInformationActivity) {
            informationActivity = (NewInformationActivity) getActivity();
            listType=informationActivity.listType;
        } else {
            myConcernActivity = (MyConcernActivity) getActivity();
            listType=myConcernActivity.listType;
        }
        super.initParams();
    }

    @Override
    protected BaseQuickAdapter<NewsInforMationVo, BaseViewHolder> initAdapter() {
        // The adapter shares the inherited mDataList and is given the list mode.
        return new NewsAdapter(mDataList,listType);
    }

    /***
     * 此处为数据请求分发 特此留意
     */
    protected void loadData() {
      loadPageData(page,pageSize);
    }

    /**
     * A listType other than 1, 2 or 3 matches no case, so no request is sent.
     */
    private void loadPageData(int page,int pageSize) {
        switch (listType){
            case LIST_TYPE_MAIN:
                loadPublicPageData(page,pageSize);
                break;
            case LIST_TYPE_RELATED:
                loadRelatedPublicPageData(page,pageSize);
                break;
            case LIST_TYPE_MY_CONCERT:
                loadAttentionPublicPageData(page,pageSize);
                break;
        }
    }

    /**
     * 加载公告信息列表 信息公告列表界面
     */
    private void loadPublicPageData(int page, int rows) {
        // The main list sends the fixed value 1L and the current user's id along with the paging
        // values.
        ApiClient.findNewsInformations(getActivity(), page, rows, 1L, user.getId(),
                new GatewayCallback<NewsInformationPageResponse>() {
            @Override
            public void onSuccess(NewsInformationPageResponse response) {
                // Replies that arrive once isFinishing() is true are dropped without touching the
                // list; an unsuccessful reply only shows a toast and is not passed to handleError.
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    onDataSuccess(response);
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                onDataError(error);
            }
        });
    }

    /***
     * 获取与信息公告相关的列表
     */
    private void loadRelatedPublicPageData(int page, int rows) {
        // This mode reads id and sourceKinds from informationActivity, so it requires a
        // NewInformationActivity host; under MyConcernActivity that field is null.
        ApiClient.findNewsInformationsByParent(getActivity(), page, rows, informationActivity.id,
                informationActivity.sourceKinds,user.getId(),
                new GatewayCallback<NewsInformationPageResponse>() {
                    @Override
                    public void onSuccess(NewsInformationPageResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            onDataSuccess(response);
                        } else {
                            toastIfResumed(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        onDataError(error);
                    }
                });
    }

    /***
     * 获取我的关注 公告信息
     */
    private void loadAttentionPublicPageData(final int page, final int rows) {
      // Unlike the main list, this query sends no user id.
      ApiClient.findMyNewsConcerns(getActivity(), page, rows, 1L, new GatewayCallback<NewsInformationPageResponse>() {
          @Override
          public void onSuccess(NewsInformationPageResponse response) {
              if(isFinishing()){
                  return;
              }
              if(response.isSuccess()){
                  onDataSuccess(response);
              }else {
                  toastIfResumed(response.getErrorMessage());
              }
          }

          @Override
          public void onError(RequestError error) {
              onDataError(error);
          }
      });
    }

    /**
     * Hands the page's module rows to handleData with no error; an unsuccessful response is routed
     * to onDataError instead.
     */
    private void onDataSuccess(NewsInformationPageResponse response) {
        if(response.isSuccess()){
            handleData(response.response.getModule().rows,null);
        }else {
            onDataError(response.errorInfo);
        }
    }

    private void onDataError(Exception error) {
        handleError(error);
    }


    /**
     * An item whose delState is 1 is not opened: the user is told it was deleted and its follow
     * entry is removed through deleteConcern. Any other item opens in NewsBrowserActivity at its
     * describeUrl.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if(mAdapter.getItem(position).newsInformation.delState == 1){
            ToastUtil.showToast(getActivity(), getString(R.string.info_deleted_remind));
            deleteConcern(mAdapter.getItem(position));
        }else {
            NewsInforMationVo information = mAdapter.getItem(position);
            if(information != null){
                NewsBrowserActivity.start(getActivity(),getString(R.string.news_information),information,null,information.describeUrl);
            }
        }
    }

    /**
     * Both events trigger a full refresh, but only while the fragment is added and its adapter
     * exists.
     */
    @Subscribe
    public void onEventMainThread(DeadlineRecord deadlineRecord) {
        if (isAdded() && mAdapter != null) {
            refreshData();
        }
    }
    @Subscribe
    public void onEventMainThread(ReadRecord readRecord) {
        if (isAdded() && mAdapter != null) {
            refreshData();
        }
    }
    /**
     * The row leaves the list only when the server reports success with a true module; otherwise
     * the server message is toasted. A request error shows its own message, or the
     * network-unavailable text when offline.
     */
    private void deleteConcern(final NewsInforMationVo information){
        ApiClient.updateNewsConcern(getActivity(), information.newsInformation.id, information.newsInformation.sourceKinds,
                new GatewayCallback<BooleanResponse>() {
                    @Override
                    public void onSuccess(BooleanResponse response) {
                        if(response.isSuccess() && response.response.getModule()){
                            mAdapter.getData().remove(information);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.showToast(getActivity(),response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        if(NetworkUtils.isNetworkAvailable(getActivity())){
                            ToastUtil.showToast(getActivity(), error.getErrorMessage());
                        }else {
                            ToastUtil.showToast(getActivity(), R.string.errcode_network_unavailable);
                        }
                    }
                });
    }

}
