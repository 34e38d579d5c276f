/*
 * Lets the user report a clue, a topic post or a comment by picking a reason from six radio
 * buttons and submitting. launch packs the target object and two flags into the Intent, and
 * processIntent uses the flags to choose which object to read. onClick sends the submit tap to
 * doReport for clues and topics, or to doCommentReport for comments. The radio listener turns the
 * chosen button into a numeric report type and makes the submit view clickable, which it is not
 * until then. A successful report closes the screen; a failure leaves it open for another try.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Comment;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;

public class ReportActivity extends ActionBarActivity implements View.OnClickListener {
    private InformationVo mClue;
    private TopicVo mTopic;
    private Comment mComment;
    private int mInforType;
    /**
     * Gates submission: starts true, becomes false only when a report succeeds, and goes back to
     * true on any failure response or error.
     */
    private boolean unClick = true;
    private boolean unComment;//true为评论false为线索或则帖子
    /**
     * Stays 0 until a radio button is checked; the listener maps buttons 0 to 5 to the values 1,
     * 2, 3, 4, 6 and 99.
     */
    private int mReportType;
    private NewsMyComments mNewsComment;//单条新闻评论实体类

    private RadioGroup mRadiogroup;
    private TextView mSubmit;

    private RadioButton mRadio0;
    private RadioButton mRadio1;
    private RadioButton mRadio2;
    private RadioButton mRadio3;
    private RadioButton mRadio4;
    private RadioButton mRadio5;

    /**
     * Only non-null objects go into the Intent. The object passed must match the type and comment
     * flag, because processIntent reads just one of them.
     */
    public static void launch(Activity from, int type, boolean comment, InformationVo clue, TopicVo topic, Comment userComment, NewsMyComments newsComment) {
        Intent intent = new Intent(from, ReportActivity.class);
        intent.putExtra("infor_type", type); //线索传0，帖子传5,
        intent.putExtra("un_comment", comment);//评论传true,
        if (clue != null) {
            intent.putExtra("clue", clue);
        }
        if (topic != null) {
            intent.putExtra("topic", topic);
        }
        if (userComment != null) {
            intent.putExtra("comment", userComment);
        }
        if (newsComment != null) {
            intent.putExtra("newsComment", newsComment);
        }
        from.startActivity(intent);
    }

    private void processIntent(Intent intent) {
        // Routing: a comment with type 1 reads the news comment, a comment with any other type
        // reads the Comment, a non-comment with type 0 reads the clue, and type 5 reads the topic.
        // Any other non-comment type leaves every target null; a missing type defaults to -1.
        mInforType = intent.getIntExtra("infor_type", -1);
        unComment = intent.getBooleanExtra("un_comment", false);
        if (unComment) {
            if (mInforType == 1) {
                mNewsComment = (NewsMyComments) intent.getSerializableExtra("newsComment");
            } else {
                mComment = (Comment) intent.getSerializableExtra("comment");
            }
        } else {
            if (mInforType == 0) {
                mClue = (InformationVo) intent.getSerializableExtra("clue");
            } else if (mInforType == 5) {
                mTopic = (TopicVo) intent.getSerializableExtra("topic");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        processIntent(getIntent());
        setTitle(R.string.report);
        setContentView(R.layout.activity_report);
        initView();
    }

    private void initView() {
        mRadiogroup = (RadioGroup) findViewById(R.id.rg_content);
        mRadio0 = (RadioButton) findViewById(R.id.radio_button0);
        mRadio1 = (RadioButton) findViewById(R.id.radio_button1);
        mRadio2 = (RadioButton) findViewById(R.id.radio_button2);
        mRadio3 = (RadioButton) findViewById(R.id.radio_button3);
        mRadio4 = (RadioButton) findViewById(R.id.radio_button4);
        mRadio5 = (RadioButton) findViewById(R.id.radio_button5);
        mSubmit = (TextView) findViewById(R.id.tv_submit);
        mRadiogroup.setOnCheckedChangeListener(onRadioGroupChecked);
        // setClickable(false) has to come after setOnClickListener, which makes the view
        // clickable, so submit stays inert until a reason is chosen.
        mSubmit.setOnClickListener(this);
        mSubmit.setClickable(false);
    }

    /**
     * Sends nothing when user.checkLogin returns false. The request carries the target's id,
     * publish date, phone number and theme id, plus the user's id and mobile and the chosen report
     * type.
     */
    private void doReport(long infoId, long publishDate, String phoneNumber, long themeContentId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        if (user.checkLogin(this)) {
            ApiClient.reportInformation(this, infoId, mInforType, publishDate, phoneNumber, themeContentId, user.getId(),
                    user.getMobile(), mReportType, new GatewayCallback<BooleanResponse>() {

                        @Override
                        public void onSuccess(BooleanResponse response) {
                            // Drops the result if the screen is already finishing.
                            if (ReportActivity.this.isFinishing()) {
                                return;
                            }
                            // Success needs both the envelope flag and a true module value.
                            if (response.isSuccess() && response.response.getModule()) {
                                ToastUtil.showToast(ReportActivity.this, "举报成功");
                                unClick = false;
                                finish();
                            } else {
                                toastIfResumed(response.getErrorMessage());
                                unClick = true;
                            }

                        }

                        @Override
                        public void onError(RequestError error) {
                            super.onError(error);
                            toastIfResumed(error.getMessage());
                            unClick = true;
                        }
                    });
        }
    }

    //我的评论的举报参数没有themeContentId
    private void doCommentReport(long commentId, long publishCommentDate) {
        // Same flow and outcome handling as doReport, but the request sends the comment id and a
        // single date.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        if (user.checkLogin(this)) {
            ApiClient.reportComment(this, commentId, mInforType, publishCommentDate, user.getId(),
                    user.getMobile(), mReportType, new GatewayCallback<BooleanResponse>() {

                        @Override
                        public void onSuccess(BooleanResponse response) {
                            if (ReportActivity.this.isFinishing()) {
                                return;
                            }
                            if (response.isSuccess() && response.response.getModule()) {
                                ToastUtil.showToast(ReportActivity.this, "举报成功");
                                unClick = false;
                                finish();
                            } else {
                                toastIfResumed(response.getErrorMessage());
                                unClick = true;
                            }

                        }

                        @Override
                        public void onError(RequestError error) {
                            super.onError(error);
                            toastIfResumed(error.getMessage());
                            unClick = true;
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit view's id is handled here.
        switch (v.getId()) {
            case R.id.tv_submit:
                // Every branch needs unClick. Types 0 and 5 read mClue and mTopic, which
                // processIntent fills only for those types, so launch must pass a matching type
                // and flag.
                if (unClick && !unComment && mInforType == 0) {
                    doReport(mClue.information.id, mClue.information.publishDate, mClue.information.mobile,
                            mClue.information.themeContentId);
                } else if (unClick && !unComment && mInforType == 5) {
                    doReport(mTopic.casualTalk.id, mTopic.casualTalk.publishDate, mTopic.casualTalk.mobile,
                            mTopic.casualTalk.themeContentId);
                } else if (unClick && unComment) {
                    // The date sent depends on commentType: 0 sends commentDate, any other value
                    // sends replyDate.
                    if (mInforType == 1) {
                        doCommentReport(mNewsComment.id,
                                mNewsComment.commentType == 0 ? mNewsComment.commentDate : mNewsComment.replyDate);
                    } else {
                        doCommentReport(mComment.id, mComment.commentType == 0 ? mComment.commentDate : mComment.replyDate);
                    }

                }
                break;
        }

    }

    private RadioGroup.OnCheckedChangeListener onRadioGroupChecked = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int result) {
            // 根据用户选择的问题类型 选择上报类型
            if (result == mRadio0.getId()) {
                mReportType = 1;
            } else if (result == mRadio1.getId()) {
                mReportType = 2;
            } else if (result == mRadio2.getId()) {
                mReportType = 3;
            } else if (result == mRadio3.getId()) {
                mReportType = 4;
            } else if (result == mRadio4.getId()) {
                mReportType = 6;
            } else if (result == mRadio5.getId()) {
                mReportType = 99;
            }
            // Restyles the submit view as an active button.
            mSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_solid));
            mSubmit.setClickable(true);
        }
    };
}
