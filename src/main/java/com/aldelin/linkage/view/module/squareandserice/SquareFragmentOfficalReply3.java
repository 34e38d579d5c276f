/*
 * Shows the same official handling steps, but feeds them to a SquareOfficeReplyListAdapter3, and
 * keeps the rating controls in a separate view bound by initTopDetail. The fetch result and
 * initTopDetail can arrive in either order. refreshTopView is called from both and returns until
 * the data and the views both exist. After each successful fetch, postScoreStatus posts an
 * EventIsForceScore saying whether the publisher still has to rate, and a successful rating posts
 * false. An EventRefreshData naming this class triggers a refetch.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.SquareOfficeReplyListAdapter3;
import com.aldelin.linkage.common.entity.InformationStep;
import com.aldelin.linkage.common.entity.InformationStepVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.eventbus.EventIsForceScore;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own HTTP callback and click listener, and is also handed to the list adapter.
 */
public class SquareFragmentOfficalReply3 extends ScrollBaseFragment implements
        HttpExecutor.Callback {

    private ListView mListView;

    private SquareOfficeReplyListAdapter3 mAdapter;


    private View comment_container;// 评论容器
    private View ll_comment;// 添加评论
    private TextView tv_submit;// 提交评论
    private TextView tv_comment;// 评论

    private RatingBar ratingBar;// 评分

    private TextView state_desc;// 警情状态描述

    public static final String TAG_INFORMATION = "informationId";
    public static final int TAG_DUBBO = 100;// 评分
    public static final int TAG_GET_INFO = 101;// 页面数据
    /**
     * Null until the first successful fetch; postScoreStatus and refreshTopView read it, and dubbo
     * writes the pending score into it.
     */
    private InformationStepVo informationStepVo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.squarelist);
        // The adapter is created once, with no list; later fetches fill it through setList.
        mAdapter = new SquareOfficeReplyListAdapter3(
                getActivity(), this);

        initData();
        return view;
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(TAG_INFORMATION, getInformationId());
        OkHttpExecutor.getInstance().execRequest(
                URLManager.getAction(R.string.action_get_Official_list), map,
                Utils.getString(R.string.waiting), this, false, this, TAG_GET_INFO);
    }

    // 获取数据回调
    @Override
    public void onResultAccept(String result, int... args) {
        // args[0] holds the tag given to execRequest; a JSONException from parsing or from a
        // missing key is only printed.
        try {
            JSONObject jsonObject;
            switch (args[0]) {
                case TAG_DUBBO:
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        ActivityUtils.showTip("评分成功！", false);

                        // A successful rating tells listeners that rating is no longer forced.
                        EventIsForceScore isForceScore = new EventIsForceScore();
                        isForceScore.isForceScore = false;
                        EventDispatchManager.instance().postEvent(isForceScore);

                        comment_container.setVisibility(View.VISIBLE);
                        ll_comment.setVisibility(View.VISIBLE);
                        // Shows the score dubbo stored before sending.
                        ratingBar.setRating(informationStepVo.getScore());
                        ratingBar.setEnabled(false);
                        tv_comment.setText("已评分");
                        tv_comment.setEnabled(false);
                        tv_submit.setVisibility(View.GONE);
                    } else {
                        ActivityUtils.showTip("评分失败：" + result, false);
                    }
                    break;
                case TAG_GET_INFO:
                    jsonObject = new JSONObject(result);

                    GsonBuilder gson = new GsonBuilder();
                    gson.setDateFormat("yyyy-MM-dd");
                    Gson gsonV = gson.create();
                    if (jsonObject.getBoolean("success")) {
                        // Date fields inside the module are parsed with the pattern yyyy-MM-dd.
                        informationStepVo = gsonV.fromJson(jsonObject.getString("module"), InformationStepVo.class);
                        if (informationStepVo != null) {
                            // postScoreStatus runs first; refreshTopView then does nothing if the
                            // controls are not bound yet, and initTopDetail applies the data
                            // later.
                            postScoreStatus();
                            refreshTopView();

                            // The cast requires getInformationSteps() to return an ArrayList. A
                            // null list skips the loop below.
                            ArrayList<InformationStep> informationSteps = (ArrayList<InformationStep>) informationStepVo.getInformationSteps();
                            // 将是否公开意见的标记同步到每个步骤
                            if (informationSteps != null)
                            for (InformationStep mInformationStep : informationSteps) {
                                // The flag is copied to each step: "0" stays "0" and any other
                                // non-empty value becomes "1", e.g. "2" gives "1"; an empty or
                                // null flag leaves the steps unchanged.
                                if (!TextUtils.isEmpty(informationStepVo.getOpinionSwit())) {
                                    if (informationStepVo.getOpinionSwit().equals("0")) {
                                        mInformationStep.setOpinionSwit("0");
                                    } else {
                                        mInformationStep.setOpinionSwit("1");
                                    }
                                }
                            }

                            // An empty list leaves whatever list the adapter already had.
                            if (informationSteps != null && informationSteps.size() > 0) {
                                mAdapter.setList(informationSteps);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        ActivityUtils.showTip("获取信息失败：" + result, false);
                    }

                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts exactly one EventIsForceScore: true only when the state is 2, the current user is the
     * publisher, and the score is null or 0; false in every other case. informationStepVo must be
     * non-null, which the caller checks.
     */
    private void postScoreStatus() {
        // 状态为2 并且发布者是当前用户时 需要评分
        if (informationStepVo.getInformationState() == 2
                && mInformationVo != null
                && mInformationVo.getInformation()
                .getPublishUserId()
                .toString()
                .equals(MyApplication.instance()
                        .getUserId_2())) {
            //已经评分的，不显示
            if (informationStepVo.getScore() == null || informationStepVo.getScore() == 0) {
                EventIsForceScore isForceScore = new EventIsForceScore();
                isForceScore.isForceScore = true;
                EventDispatchManager.instance().postEvent(isForceScore);
            } else {
                EventIsForceScore isForceScore = new EventIsForceScore();
                isForceScore.isForceScore = false;
                EventDispatchManager.instance().postEvent(isForceScore);
            }


        } else {
            EventIsForceScore isForceScore = new EventIsForceScore();
            isForceScore.isForceScore = false;
            EventDispatchManager.instance().postEvent(isForceScore);

        }
    }

    /**
     * Binds the rating controls from the given view and wires both texts to onClick. It then
     * applies any data that arrived before this view existed.
     */
    public void initTopDetail(View view) {
        comment_container = view.findViewById(R.id.comment_container);
        ll_comment = view.findViewById(R.id.ll_comment);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_comment.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        state_desc = (TextView) view.findViewById(R.id.state_desc);
        if (state_desc != null) {
            state_desc.setVisibility(View.GONE);
        }

        refreshTopView();
    }


    private void refreshTopView() {

        // Returns until both the data and the bound controls exist; comment_container being null
        // means initTopDetail has not run yet.
        if (informationStepVo == null) return;
        if (comment_container == null) {
            return;
        }

        // 状态为2 并且发布者是当前用户时 显示评分
        if (informationStepVo.getInformationState() == 2
                && mInformationVo != null
                && mInformationVo.getInformation()
                .getPublishUserId()
                .toString()
                .equals(MyApplication.instance()
                        .getUserId_2())) {
            comment_container.setVisibility(View.VISIBLE);
        } else {
            comment_container.setVisibility(View.GONE);
        }

        // A null score, which postScoreStatus treats as "not rated", is treated the same here.
        if (informationStepVo.getScore() != null && informationStepVo.getScore() != 0) {
            // 已经评分的，显示评分
            comment_container.setVisibility(View.VISIBLE);
            ll_comment.setVisibility(View.VISIBLE);
            // The stored score is shown as read-only, e.g. 4 gives 4 stars, and both texts are
            // disabled or hidden so no second rating is sent.
            ratingBar.setRating(informationStepVo.getScore());
            ratingBar.setEnabled(false);
            tv_comment.setText("已评分");
            tv_comment.setEnabled(false);
            tv_submit.setVisibility(View.GONE);
        }

        if (state_desc != null) {
            String sReply = informationStepVo.getOfficialReply();

            // 行政办理反馈意见
            if (!StringUtils.isEmpty(sReply)) {
                state_desc.setText(sReply);
                state_desc.setVisibility(View.VISIBLE);
            } else {
                state_desc.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onErrorResponseAccept(String errorInfo, int... args) {
        // A failed request only shows a tip; no EventIsForceScore is posted on this path.
        switch (args[0]) {
            case TAG_DUBBO:
                ActivityUtils.showTip("评分失败：" + errorInfo, false);
                break;
            case TAG_GET_INFO:
                ActivityUtils.showTip("获取信息失败：" + errorInfo, false);
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_comment:
            case R.id.tv_submit:
                // The rating is truncated before the check, so 0.5 counts as 0 and is refused with
                // a tip, while 1.0 or more is sent.
                if ((int) ratingBar.getRating() != 0) {
                    dubbo();
                } else {
                    ActivityUtils.showTip("分值必须大于0", false);
                }
                break;
        }
    }

    /**
     * Sends the rating truncated to an int, with the id from getInformationId. It stores the same
     * value as a long before the request, so the success path can show it.
     */
    private void dubbo() {
        UserPreferences userPreferences = MyApplication.instance()
                .getUserPreferences();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("score", ((int) ratingBar.getRating()) + "");
        map.put("id", getInformationId() + "");
        map.put("publishUserId", userPreferences.getUserId());
        if (informationStepVo != null) {
            informationStepVo.setScore(((long) ratingBar.getRating()));
        }
        OkHttpExecutor.getInstance().execRequest(
                URLManager.getAction(R.string.action_dubbo_Official), map,
                Utils.getString(R.string.waiting), this, false, this, TAG_DUBBO);
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.square_detail_offical_reply_3;
    }

    /**
     * Only an event whose action equals this class's full name triggers a refetch, so refresh
     * events meant for other classes are ignored; the refetch reruns postScoreStatus and
     * refreshTopView.
     */
    public void onEventMainThread(EventRefreshData event) {
        if (event != null && getClass().getName().equals(event.action)) {
            //刷新数据
            initData();
        }
    }

    @Override
    protected ListView getListView() {
        // Looks the list up in rootView rather than returning mListView, and gives null while
        // rootView is unset.
        return rootView != null ? (ListView) rootView.findViewById(R.id.squarelist) : null;
    }

    @Override
    protected void setAdapter() {
        // mListView is set in onCreateView; before that, nothing is attached.
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }


}
