/*
 * Score ranking screen for the user's area, built on BaseListActivity, which calls loadData with
 * its current page and pageSize. Each page comes from findPointsStatistics for the area's
 * departmentNo and is handed to handleData as rows or as an error. A header with the user's own
 * rank and points is filled once from onCreate through initModel, which also posts a NamedRange
 * event with that rank. Taps on the header rows open the user's home page or the area ranking, and
 * an action-bar button opens the score rules.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.RankListAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Rank;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.RankPageResponse;
import com.aldelin.linkage.api.response.RankResponse;
import com.aldelin.linkage.event.NamedRange;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.error.RequestError;

import org.greenrobot.eventbus.EventBus;

/**
 * 积分排行榜
 */
public class RankListActivity extends BaseListActivity<Rank> implements View.OnClickListener {

    private RelativeLayout mListHeader;
    private RelativeLayout mMyHeader;
    private RemoteCircleImageView mMyImageHead;
    private ImageView mMyIcon;
    private TextView mMyName;
    private TextView mMyOrgname;
    private TextView mMyFen;
    private TextView mMyRanking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needSession();
        setTitle(R.string.module_rank);
        // Adds a right-hand action-bar button labelled from score_rule that opens
        // ScoreRuleActivity.
        addRightButton(new ActionBarHost.ActionItem(getString(R.string.score_rule),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(RankListActivity.this, ScoreRuleActivity.class));
                    }
                }));

        // initView binds the header views before initModel fills them, so this runs after the
        // content view is set by the base class.
        initView();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_rank_list;
    }

    @Override
    protected BaseQuickAdapter<Rank, BaseViewHolder> initAdapter() {
        // The empty view's text is set here because this is the hook where the base class builds
        // its adapter over mDataList.
        mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        return new RankListAdapter(mDataList);
    }

    @Override
    protected void loadData() {
        // Paging state lives in the base class; this only forwards page and pageSize to the
        // request.
        loadPublicPageData(page, pageSize);
    }

    private void initModel() {
        App.getApplication().loadRankAndScore(this, new GatewayCallback<RankResponse>() {

            @Override
            public void onSuccess(RankResponse response) {
                // A reply arriving after the screen starts finishing is ignored so no views are
                // touched.
                if (isFinishing()) {
                    return;
                }

                if (response.isSuccess()) {
                    Rank rank = response.response.getModule();
                    // A certified type above 0 shows the badge icon; 0 or less hides it and frees
                    // its space.
                    if (user.getCertifiedType() > 0) {
                        mMyIcon.setVisibility(View.VISIBLE);
                    } else {
                        mMyIcon.setVisibility(View.GONE);
                    }
                    mMyName.setText(user.getNickName());
                    mMyOrgname.setText(App.getApplication().getAreaSpecialEntity().orgName);
                    // The total is shown with a points suffix, e.g. sumPoints 350 gives "350 积分".
                    mMyFen.setText(rank.pointsStatistics.sumPoints + " 积分");
                    if (!TextUtils.isEmpty(user.getHeaderUrl())) {
                        mMyImageHead.setImageUri(user.getHeaderUrl());
                    } else {
                        mMyImageHead.setImageResource(R.drawable.icon_default_user_head);
                    }
                    // A rank of 0 or less shows nothing; rank 12 shows "No.12".
                    mMyRanking.setText(rank.rankingNo > 0 ? ("No." + rank.rankingNo) : "");

                    // The event carries departmentNo as name, sumPoints as start and rankingNo as
                    // end, e.g. 350 points at rank 12 gives start 350 and end 12.
                    NamedRange namedRange = new NamedRange();
                    namedRange.name = App.getApplication().getAreaSpecialEntity().departmentNo;
                    namedRange.end = rank.rankingNo;
                    namedRange.start = rank.pointsStatistics.sumPoints;
                    // Posted on the default EventBus for any subscriber to pick up.
                    EventBus.getDefault().post(namedRange);
                } else {
                    toastIfResumed(response.getErrorMessage());
                }
            }

            @Override
            public void onError(RequestError error) {
                super.onError(error);
                toastIfResumed(error.getMessage());
            }
        });
    }

    private void initView() {
        mListHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mMyHeader = (RelativeLayout) findViewById(R.id.rl_user_head);
        mMyImageHead = (RemoteCircleImageView) findViewById(R.id.image_head);
        mMyIcon = (ImageView) findViewById(R.id.v_icon);
        mMyName = (TextView) findViewById(R.id.tv_name);
        mMyOrgname = (TextView) findViewById(R.id.tv_org_name);
        mMyFen = (TextView) findViewById(R.id.tv_fen);
        mMyRanking = (TextView) findViewById(R.id.tv_ranking);

        // Both header rows route through this activity's onClick, switching on their ids.
        mListHeader.setOnClickListener(this);
        mMyHeader.setOnClickListener(this);
        initModel();
    }

    private void loadPublicPageData(int page, int pageSize) {
        ApiClient.findPointsStatistics(this,
                App.getApplication().getAreaSpecialEntity().departmentNo,
                page, pageSize, new GatewayCallback<RankPageResponse>() {
                    @Override
                    public void onSuccess(RankPageResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            onDataSuccess(response);
                        } else {
                            // A failed reply shows a toast and passes its error to handleData, like
                            // onError.
                            toastIfResumed(response.getErrorMessage());
                            handleData(null, response.errorInfo);
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        // Request errors go to handleData with no toast of their own.
                        handleData(null, error);
                    }
                });
    }

    private void onDataSuccess(RankPageResponse response) {
        if (response.isSuccess()) {
            // The page's rows go to handleData with a null error, which lets the base class fill
            // the list.
            handleData(response.response.getModule().rows, null);
        } else {
            handleData(null, response.errorInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_head:
                // Opening the home page is skipped when there is no user object.
                if (user != null) {
                    // The user id is kept as a String; the home page takes it as a long.
                    UserHomePageActivity.start(this, Long.parseLong(user.getId()));
                }
                break;
            case R.id.rl_header:
                // The list header opens the ranking across areas.
                startActivity(new Intent(this, AreaRankListActivity.class));
                break;
        }
    }
}
