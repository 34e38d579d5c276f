/*
 * Shows the points-mall list: a header with an auto-scrolling ad carousel, a balance prompt and
 * exchange buttons, followed by a paged list of goods. onCreate builds the header in initView and
 * loads the ads. loadData fetches the prompt configuration, and updateList then either shows the
 * balances and requests a goods page, or empties the list. Handler message 1 advances the carousel
 * every few seconds unless the user touched it recently. A CheckedFlag event marks the screen
 * stale, so onResume reloads the prompt and goods. Item clicks open a detail screen only when
 * stock, the loaded prompt and the balance allow it.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.ScoreMallListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.ActivePromptEntity;
import com.aldelin.linkage.api.entity.ActiveScoreEntity;
import com.aldelin.linkage.api.entity.CommodityVo;
import com.aldelin.linkage.api.entity.PageEntity;
import com.aldelin.linkage.api.response.ActiveListResponse2;
import com.aldelin.linkage.api.response.ActivePromptResponse;
import com.aldelin.linkage.api.response.CommodityPageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.CheckedFlag;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.DisplayUtil;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.CycleViewPager;
import com.aldelin.linkage.widget.CycleViewPagerAdapter;
import com.aldelin.linkage.widget.DotView;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class ScoreMallListActivity extends BaseListActivity<CommodityVo> implements View.OnClickListener {
    private RemoteImageView mDefaultAdImage;
    private DotView mAdDotView;
    private AdPagerAdapter mAdPagerAdapter;
    private CycleViewPager mAdViewPager;
    /**
     * Ad entries backing AdPagerAdapter; the same list object is cleared and refilled so the
     * adapter always reads current data, and it is created in initView before any request is sent.
     */
    private ArrayList<ActiveScoreEntity> mActiveList;
    /**
     * Time of the last pager scroll-state change; scrollAdView skips the auto-advance within 2000
     * ms of it so the timer does not fight a user swipe.
     */
    private long mLastScrollTime;
    /**
     * Last selected raw pager position, reduced modulo the ad count when the ads are reloaded.
     */
    private int mCurrentAdIndex;

    private LinearLayout mActivePromptText;
    private TextView mGoodsBalance;
    private TextView mExchangeBalance;

    private RelativeLayout mActiveEnd;

    /**
     * Latest prompt configuration; null until the first successful load, and item clicks do
     * nothing while it is null.
     */
    private ActivePromptEntity mActivePrompt;
    /**
     * Set by a checked CheckedFlag event and consumed by the next onResume.
     */
    private boolean unRefresh = false;

    /**
     * Message 1 acts as a self-repeating timer: initView posts it after 5000 ms, and each handling
     * reposts it for 3000 ms later before scrolling. Once the activity is finishing nothing
     * reposts it, so the loop stops.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        mHandler.sendEmptyMessageDelayed(1, 3000);
                        scrollAdView();
                        break;

                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setTitle(R.string.score_mall);
        // The rank button logs an analytics event and opens RankListActivity only when
        // user.checkLogin passes.
        addRightButton(new ActionBarHost.ActionItem(getString(R.string.module_rank), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent(ScoreMallListActivity.this, "EVENT_SCORE_CLICK_RANK_LIST");
                if (user.checkLogin(ScoreMallListActivity.this)) {
                    Intent intent = new Intent(ScoreMallListActivity.this, RankListActivity.class);
                    startActivity(intent);
                }
            }
        }));
        // initView must run before loadActive because the ad callback writes to mActiveList and
        // the header views that initView creates.
        initView();
        loadActive();
    }

    @Override
    protected BaseQuickAdapter<CommodityVo, BaseViewHolder> initAdapter() {
        BaseQuickAdapter<CommodityVo, BaseViewHolder> adapter =
                new ScoreMallListAdapter(mDataList);
        // Lets the adapter show the header (carousel and prompt) together with the empty view, so
        // the ads stay visible when there are no goods.
        adapter.setHeaderAndEmpty(true);
        mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        // Error view height is the screen height minus 249dp so it fills the space under the
        // header; e.g. at 3x density 249dp is about 747 px, leaving 1173 px on a 1920 px screen.
        int errorHeight = DisplayUtil.getScreenSize(mContext).y - DisplayUtil.dip2px(mContext,249);
        mErrorView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, errorHeight));
        return adapter;
    }

    @Override
    protected void loadData() {
        // Only the prompt is requested here; the goods page is loaded from updateList once the
        // prompt arrives.
        loadActivePrompt();
    }

    /**
     * 刷新广告图
     */
    private void loadActive() {
        // Requests the carousel images for the current department. Success replaces the list, and
        // a failure switches to the placeholder image.
        ApiClient.findStoreImages(null,
                App.getApplication().getAreaSpecialEntity().departmentNo,
                new GatewayCallback<ActiveListResponse2>() {

                    @Override
                    public void onSuccess(ActiveListResponse2 response) {
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                ArrayList<ActiveScoreEntity> data = response.response.getModule();
                                // Cleared before adding so that an empty or null module leaves no
                                // stale ads; updateAdView then shows the default banner.
                                mActiveList.clear();
                                if (!CollectionUtils.isEmpty(data)) {
                                    mActiveList.addAll(data);
                                }
                                updateAdView();
                            } else {
                                loadActiveError(response.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        loadActiveError(error.getErrorMessage());
                    }
                });
    }

    /**
     * 刷新广告图失败
     */
    private void loadActiveError(String errorMsg) {
        // The failure path shows the loading placeholder, unlike the empty-list path in
        // updateAdView, which shows shop_pic_ad.
        toastIfResumed(errorMsg);
        mDefaultAdImage.setVisibility(View.VISIBLE);
        mAdDotView.setVisibility(View.GONE);
        mDefaultAdImage.setImageResource(R.drawable.custom_default_image_loading);
    }

    /**
     * 获取积分提醒
     */
    private void loadActivePrompt() {
        // Fetches the activity prompt for the department; failures go to the base class's
        // handleError.
        ApiClient.getActiveTimeConfiguration(null,
                App.getApplication().getAreaSpecialEntity().departmentNo,
                new GatewayCallback<ActivePromptResponse>() {
                    @Override
                    public void onSuccess(ActivePromptResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                mActivePrompt = response.response.getModule();
                                // A null module leaves the header and list as they were.
                                if (mActivePrompt != null) {
                                    updateList();
                                }
                            } else {
                                handleError(response.errorInfo);
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        super.onError(error);
                        handleError(error);
                    }
                });
    }

    /**
     * 根据积分提醒刷新列表
     */
    private void updateList() {
        // pageShowType 0 shows the goods. 2 empties the list without the end banner, and any other
        // value empties it and shows the end banner; both non-zero branches turn off paging and
        // swipe refresh.
        if (mActivePrompt.pageShowType == 0) {
            if (mActivePrompt.balanceShow == 0) {//不隐藏积分
                mActivePromptText.setVisibility(View.VISIBLE);
                mGoodsBalance.setText(mActivePrompt.goodsBalance + "");
                // Shows the smaller of goodsBalance and exchangeBalance; e.g. goods 500 and
                // exchange 800 shows 500.
                mExchangeBalance.setText(mActivePrompt.goodsBalance < mActivePrompt.exchangeBalance ? mActivePrompt.goodsBalance + "" : mActivePrompt.exchangeBalance + "");
            } else {
                mActivePromptText.setVisibility(View.GONE);
            }
            mActiveEnd.setVisibility(View.GONE);
            ((ScoreMallListAdapter) mAdapter).setmActivePrompt(mActivePrompt);
            // Requests the goods page using the base list's page and pageSize fields.
            loadPublicPageData(page, pageSize);
        } else if (mActivePrompt.pageShowType == 2) {
            mActivePromptText.setVisibility(View.GONE);
            mActiveEnd.setVisibility(View.GONE);
            // setNewData(null) empties the adapter's data.
            mAdapter.setNewData(null);
            mHasMore = false;
            mSwipeRefreshEnable = false;
        } else {
            mActivePromptText.setVisibility(View.GONE);
            mActiveEnd.setVisibility(View.VISIBLE);
            mAdapter.setNewData(null);
            mHasMore = false;
            mSwipeRefreshEnable = false;
        }
    }

    /**
     * 更新广告视图
     */
    private void updateAdView() {
        // Notifies first so the pager rebuilds its pages; getItemPosition returns POSITION_NONE so
        // every page is recreated.
        mAdPagerAdapter.notifyDataSetChanged();
        // 更新广告条状态
        if (CollectionUtils.isEmpty(mActiveList)) {
            mDefaultAdImage.setVisibility(View.VISIBLE);
            mAdDotView.setVisibility(View.GONE);
            mDefaultAdImage.setImageResource(R.drawable.shop_pic_ad);
        } else {
            mDefaultAdImage.setVisibility(View.GONE);
            mAdDotView.setVisibility(View.VISIBLE);
            // Dots and index are reset only for more than one ad; e.g. mCurrentAdIndex 7 with 3
            // ads becomes 1. With a single ad the dot total is left unchanged.
            if (mAdPagerAdapter.getRealCount() > 1) {
                mAdDotView.setTotal(mAdPagerAdapter.getRealCount());
                mCurrentAdIndex = mCurrentAdIndex % mAdPagerAdapter.getRealCount();
                mAdViewPager.setCurrentItem(mCurrentAdIndex);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Starts the carousel timer, which first fires 5000 ms later.
        mHandler.sendEmptyMessageDelayed(1, 5000);
        mActiveList = new ArrayList<ActiveScoreEntity>();
        View popView = getLayoutInflater().inflate(R.layout.item_score_head, null);
        mAdViewPager = (CycleViewPager)popView.findViewById(R.id.viewpager);
        mAdDotView = (DotView)popView.findViewById(R.id.dots);
        mDefaultAdImage = (RemoteImageView)popView.findViewById(R.id.default_ad_img);
        mDefaultAdImage.setDefaultImageResource(R.drawable.custom_default_image_loading);
        mDefaultAdImage.setErrorImageResource(R.drawable.custom_default_image_loading);
        mAdPagerAdapter = new AdPagerAdapter();
        mAdViewPager.setAdapter(mAdPagerAdapter);
        mAdViewPager.setOnPageChangeListener(new PageChangeListener());
        mActivePromptText = (LinearLayout)popView.findViewById(R.id.layout_active_prompt);
        mGoodsBalance = (TextView)popView.findViewById(R.id.tv_goodsBalance);
        mExchangeBalance = (TextView)popView.findViewById(R.id.tv_exchangeBalance);
        mActiveEnd = (RelativeLayout)popView.findViewById(R.id.rl_active_end);
        popView.findViewById(R.id.exchange_gold).setOnClickListener(this);
        popView.findViewById(R.id.exchange_record).setOnClickListener(this);
        // The header is inflated without a parent and attached as the adapter's header view.
        mAdapter.addHeaderView(popView);
    }

    private void scrollAdView() {
        // Advances only when no scroll-state change happened in the last 2000 ms and at least one
        // ad exists; the raw position keeps growing, and AdPagerAdapter maps it back through
        // modulo.
        if (System.currentTimeMillis() - mLastScrollTime > 2000 && mAdPagerAdapter.getRealCount() > 0) {
            mAdViewPager.setCurrentItem(mAdViewPager.getCurrentItem() + 1);
        }
    }

    private class AdPagerAdapter extends CycleViewPagerAdapter implements View.OnClickListener {

        @Override
        public void bindView(View view, int position) {
            RemoteImageView imageView = (RemoteImageView)view;
            // Stores the real ad index on the view so onClick can find the entry.
            view.setTag(R.id.index, getRealPosition(position));
            view.setOnClickListener(this);
            imageView.setImageUri(ApiClient.toApiUrl(mActiveList.get(getRealPosition(position)).androidImgUrl));
        }

        @Override
        public View createView() {
            RemoteImageView imageView = new RemoteImageView(ScoreMallListActivity.this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setDefaultImageResource(R.drawable.custom_default_image_loading);
            imageView.setErrorImageResource(R.drawable.custom_default_image_loading);
            return imageView;
        }

        @Override
        public int getRealPosition(int position) {
            // Maps the endless pager position onto the list; e.g. position 5 with 3 ads gives 2.
            return position % getRealCount();
        }

        @Override
        public int getRealCount() {
            return mActiveList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager discard and rebuild every page on
            // notifyDataSetChanged, so a refreshed ad list is displayed.
            return POSITION_NONE;
        }

        @Override
        public void onClick(View view) {
            int index = (Integer)view.getTag(R.id.index);
            ActiveScoreEntity activeEntity = mActiveList.get(index);
            // jumpType 0 opens the activity detail, and 1 logs an event and opens the lottery with
            // lotteryAllocationId; other values do nothing.
            if (activeEntity.jumpType == 0) {
                ActiveScoreDetailActivity.launch(ScoreMallListActivity.this, activeEntity);
            } else if (activeEntity.jumpType == 1) {
                AnalyticsUtil.trackEvent(ScoreMallListActivity.this, "EVENT_SCOREMALL_CLICK_LOTTERY");
                LotteryActivity.launch(ScoreMallListActivity.this, activeEntity.lotteryAllocationId);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the raw pager position; updateAdView later reduces it modulo the ad count.
            mCurrentAdIndex = position;
            mAdDotView.setIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every state change (drag, settle, idle) stamps the time, including those caused by
            // the auto-advance.
            mLastScrollTime = System.currentTimeMillis();

        }
    }

    /**
     * Reloads only the prompt and, through it, the goods; the ads are not requested again.
     */
    private void refresh() {
        loadActivePrompt();
    }

    private void loadPublicPageData(int pageNo, int pageSize) {
        ApiClient.findGoodsConfigurations(this, App.getApplication().getAreaSpecialEntity().departmentNo,
                pageNo, pageSize, new GatewayCallback<CommodityPageResponse>() {

                    @Override
                    public void onSuccess(CommodityPageResponse response) {
                        if (!isFinishing()) {
                            if (response.isSuccess()) {
                                PageEntity<CommodityVo> data = response.response.getModule();
                                // A null page module is ignored without calling handleData.
                                if (data != null) {
                                    handleData(data.rows, null);
                                }
                            } else {
                                handleData(null, response.errorInfo);
                            }
                            // Runs after both success and failure; loadFinish shows a toast only
                            // when the message is non-empty.
                            loadFinish(response.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        handleData(null, error);
                        loadFinish(error.getErrorMessage());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exchange_record:
                AnalyticsUtil.trackEvent(this, "EVENT_SCORE_CLICK_EXCHANGE_RECORD");
                startActivity(new Intent(this, ScoreRecordActivity.class));
                break;
            case R.id.exchange_gold:
                AnalyticsUtil.trackEvent(this, "EVENT_SCORE_CLICK_EXCHANGE_GOLD");
                startActivity(new Intent(this, ExchangeGoldActivity.class));
                break;
        }
    }

    private void loadFinish(String text) {
        if (!TextUtils.isEmpty(text)) {
            toastIfResumed(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once after a CheckedFlag arrived, then clears the flag so later resumes do not
        // reload.
        if (unRefresh) {
            refresh();
            unRefresh = false;
        }
    }

    /**
     * ScoreMallPurchaseDetailActivity posts a checked CheckedFlag after a successful exchange, so
     * this list refreshes when the user returns.
     */
    @Subscribe
    public void onEventMainThread(CheckedFlag flag) {
        if (!isFinishing()) {
            if (flag.checked) {
                unRefresh = true;
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        CommodityVo commodity = mAdapter.getData().get(position);
        // Clickable only when stock is above 0, the prompt is loaded, and either goodsType is not
        // 0 or quota ≤ min(goodsBalance, exchangeBalance); e.g. with goods 300 and exchange 200
        // the limit is 200, so quota 150 passes and 250 is blocked. Type 0 opens the purchase
        // detail with activityNo, type 1 opens ScoreMallDetailActivity, and other types do
        // nothing.
        if (commodity.goodsNum > 0 && mActivePrompt != null && (commodity.goodsType != 0 || commodity.quota <= (mActivePrompt.goodsBalance >= mActivePrompt.exchangeBalance ? mActivePrompt.exchangeBalance : mActivePrompt.goodsBalance))) {
            if (commodity.goodsType == 0) {
                ScoreMallPurchaseDetailActivity.launch(this, commodity.id, mActivePrompt.activityNo);
            } else if (commodity.goodsType == 1) {
                ScoreMallDetailActivity.launch(this, commodity.id);
            }
        }
    }
}
