/*
 * Shows an already submitted clue (mInformationVo1) read-only, plus its latest follow-up
 * (mInformationVo2) when there is one, and lets the user type and publish a new follow-up.
 * onCreate restores the two InformationVo objects, builds the action bar with a publish action,
 * wires the text field, then finds and fills the detail views. onResume and every text edit
 * refresh the publish view's state and the character counter. Publishing sends the trimmed text
 * against the clue's parentInforId, and only the response to the newest tap is handled; on success
 * it posts EventBus events, opens the main screen on the square clue page and closes this screen.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.event.CountedTime;
import com.aldelin.linkage.event.SyncTime;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.ui.fragment.SquareFragment;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.DateUtils;
import com.aldelin.ninegrid.NineGridView;
import com.aldelin.ninegrid.NineGridImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RepeatClueActivity extends ActionBarActivity implements TextWatcher {

    /**
     * Used both as Intent extra keys in launch and as saved-state keys in onSaveInstanceState, so
     * processIntent can read either source with the same keys.
     */
    public static final String KEY_INFORMATION_VO1 = "information_vo1";
    public static final String KEY_INFORMATION_VO2 = "information_vo2";

    private View mPublishView;
    private EditText mContent;
    private TextView mRemainInput;
    /**
     * Start time of the newest publish request; each success response compares it with the copy
     * captured when its own request was sent.
     */
    private long mRequestTime;

    // View1
    private TextView mUserNameView;
    private RemoteCircleImageView mUserHeadView;
    private ImageView mUserIcon;
    private TextView mContentTextView;
    private TextView mAddressView;
    private TextView mPublishTimeView;
    private ImageView mStatusBGView;
    private TextView mStatusView;
    private TextView mBrowserCountView; // 浏览人数
    private TextView mFromAddress;

    private InformationVo mInformationVo1;
    private InformationVo mInformationVo2;

    private TextView mContentTagView; // 中间的主题描述
    private TextView hotTagView;      // 中间前面的hot标签

    private View mRecordSource;
    /**
     * Source code sent with the resubmission; nothing in this class changes it from 0.
     */
    private int mInfoSource = 0;
    private NineGridView nineGridView;

    /**
     * Read from resources in onCreate and used only as the denominator of the counter text.
     */
    private int mMaxLength;

    /**
     * informationV2 may be null, which hides the follow-up block; a null informationVo makes
     * processIntent throw when the screen is created.
     */
    public static void launch(Activity from, InformationVo informationVo, InformationVo informationV2) {
        Intent intent = new Intent(from, RepeatClueActivity.class);
        intent.putExtra(KEY_INFORMATION_VO1, informationVo);
        intent.putExtra(KEY_INFORMATION_VO2, informationV2);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_clue);
        mMaxLength = getResources().getInteger(R.integer.append_max_length);
        setTitle(R.string.clue_repeat);
        processIntent(getIntent(), savedInstanceState);
        initActionBar();
        mContent = (EditText) findViewById(R.id.append_content);
        mContent.addTextChangedListener(this);
        mRemainInput = (TextView) findViewById(R.id.remain_input);
        initInformationView();
        bindInformationView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRightButtonAndRemain();
    }

    /**
     * Saved state wins over the Intent, so after recreation the objects come from
     * onSaveInstanceState. A missing first object throws, while a missing second one just stays
     * null.
     */
    private void processIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mInformationVo1 = (InformationVo) savedInstanceState.getSerializable(KEY_INFORMATION_VO1);
            mInformationVo2 = (InformationVo) savedInstanceState.getSerializable(KEY_INFORMATION_VO2);
        } else {
            mInformationVo1 = (InformationVo) intent.getSerializableExtra(KEY_INFORMATION_VO1);
            mInformationVo2 = (InformationVo) intent.getSerializableExtra(KEY_INFORMATION_VO2);
        }
        if (mInformationVo1 == null) {
            throw new RuntimeException();
        }
    }

    private void initActionBar() {
        // Replaces the back icon with a cancel text label. The publish action calls publishClue on
        // every tap without checking the view's selected state.
        mActionBarHost.getLeftBtn().findViewById(R.id.left_icon).setVisibility(View.GONE);
        mActionBarHost.setLeftText(getString(R.string.cancel));
        ActionBarHost.ActionItem actionItem = new ActionBarHost.ActionItem(getString(R.string.publish), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishClue();
            }
        });
        mPublishView = mActionBarHost.addIconActionButton(actionItem);
    }

    //绑定界面视图
    private void initInformationView() {
        // append2 is hidden up front; append1 is shown or hidden later in bindInformationView
        // depending on mInformationVo2.
        findViewById(R.id.append2).setVisibility(View.GONE);
        mUserHeadView = (RemoteCircleImageView) findViewById(R.id.user_head);
        mUserIcon = (ImageView) findViewById(R.id.v_icon);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mContentTextView = (TextView) findViewById(R.id.content);
        mContentTagView = (TextView) findViewById(R.id.tag);
        hotTagView = (TextView) findViewById(R.id.tag_hot);
        // setFakeBoldText makes both tag labels draw bold without needing a bold typeface.
        hotTagView.getPaint().setFakeBoldText(true);
        mContentTagView.getPaint().setFakeBoldText(true);

        mPublishTimeView = (TextView) findViewById(R.id.publish_time);
        mStatusView = (TextView) findViewById(R.id.status);
        mStatusBGView = (ImageView) findViewById(R.id.status_bg);
        mRecordSource = findViewById(R.id.record_source); // 添加音频资源
        nineGridView = (NineGridView) findViewById(R.id.nineGrid); // 添加图片资源
        mAddressView = (TextView) findViewById(R.id.address);
        mBrowserCountView = (TextView) findViewById(R.id.tv_browser);
        mFromAddress = (TextView) findViewById(R.id.from_address);
    }

    private void bindInformationView() {
        //上报来源
        if (mInformationVo1.information.infoSource == 2) {
            mFromAddress.setVisibility(View.VISIBLE);
            mFromAddress.setText(R.string.from_zhengwu);
        } else if (mInformationVo1.information.infoSource == 3) {
            mFromAddress.setVisibility(View.VISIBLE);
            mFromAddress.setText(R.string.from_aishang);
        } else {
            mFromAddress.setVisibility(View.GONE);
        }
        if (mInformationVo1.publishUserHeaderUrl != null) {
            mUserHeadView.setImageUri(mInformationVo1.publishUserHeaderUrl);
        } else {
            mUserHeadView.setImageResource(R.drawable.icon_default_user_head);
        }
        // The badge shows if either the publisher's certifiedType or that of the inherited user
        // object is above 0.
        if (mInformationVo1.certifiedType > 0 || user.getCertifiedType() > 0) {
            mUserIcon.setVisibility(View.VISIBLE);
        } else {
            mUserIcon.setVisibility(View.GONE);
        }
        mUserNameView.setText(mInformationVo1.information.nickName);
        // A clue counts as hot from 100 views up: 99 views hides the hot tag, 100 shows it.
        boolean hot = mInformationVo1.information.views >= 100;
        hotTagView.setVisibility(hot ? View.VISIBLE : View.GONE);
        // The content text gets a prefix from TextPadder.padToWidth, sized by a dimension that
        // depends on which tags are shown: hot only, hot plus theme, or theme only. With no theme
        // and not hot the prefix is empty.
        if (TextUtils.isEmpty(mInformationVo1.themeContentName)) {
            mContentTagView.setVisibility(View.GONE);
            String hotTag = "";
            if (hot)
                hotTag = TextPadder.padToWidth(mContentTextView, getResources().getDimensionPixelOffset(R.dimen.tag_hot_space));
            mContentTextView.setText(hotTag + mInformationVo1.information.contentText);
        } else {
            mContentTagView.setVisibility(View.VISIBLE);
            mContentTagView.setText(mInformationVo1.themeContentName);
            // Tapping the theme tag reaches onClick, which opens the clue list for this theme.
            mContentTagView.setOnClickListener(this);
            String hotTag = "";
            if (hot) {
                hotTag = TextPadder.padToWidth(mContentTextView, getResources().getDimensionPixelOffset(R.dimen.tag_hot_theme_space));
            } else {
                hotTag = TextPadder.padToWidth(mContentTextView, getResources().getDimensionPixelOffset(R.dimen.tag_theme_space));
            }
            mContentTextView.setText(hotTag + mInformationVo1.information.contentText);
        }
        mPublishTimeView.setText(DateUtils.formatDate(mInformationVo1.information.publishDate, "yyyy-MM-dd HH:mm"));
        mStatusView.setTextColor(ActivityCompat.getColor(this, Information.getStateColorRes(mInformationVo1.information.state)));
        mStatusView.setText(Information.getStateStringRes(mInformationVo1.information.state));
        mStatusBGView.setImageResource(Information.getStateBGRes(mInformationVo1.information.state));
        mAddressView.setText(mInformationVo1.information.address);
        // Above 10000 views the count is shown in units of ten thousand with one decimal,
        // truncated and not rounded. For example 12345 / 1000.0 = 12.345, floored to 12, then /
        // 10.0 = 1.2, which is followed by the unit character. Exactly 10000 still takes the plain
        // branch.
        if (mInformationVo1.information.views > 10000) {
            mBrowserCountView.setText(getString(R.string.info_browser) + String.valueOf((Math.floor(mInformationVo1.information.views / 1000.0) / 10.0) + "万"));
        } else {
            mBrowserCountView.setText(getString(R.string.info_browser) + String.valueOf(mInformationVo1.information.views));
        }

        //添加图片资源
        List<NineGridImageInfo> imgAttachFiles = new ArrayList<>();
        List<AttachFile> fileList = mInformationVo1.imgAttachFiles;
        if (null != fileList) {
            for (AttachFile file : fileList) {
                NineGridImageInfo info = new NineGridImageInfo();
                info.setThumbnailUrl(file.thumbnailImgUrl);
                info.setOriginalUrl(file.physicsFullFileName);
                imgAttachFiles.add(info);
            }
        }

        ImagePreviewAdapter nineGridViewAdapter = new ImagePreviewAdapter(mContext, imgAttachFiles);
        nineGridView.setAdapter(nineGridViewAdapter);

        //添加音频资源
        if (mInformationVo1.voiceAttachFiles == null || mInformationVo1.voiceAttachFiles.size() == 0) {
            mRecordSource.setVisibility(View.GONE);
        } else {
            mRecordSource.setVisibility(View.VISIBLE);
        }

        // The follow-up block shows mInformationVo2's text, resubmit date and state, using the
        // same state colour, label and background lookups as the main clue.
        if (mInformationVo2 == null) {
            findViewById(R.id.append1).setVisibility(View.GONE);
        } else {
            View view = findViewById(R.id.append1);
            TextView status = (TextView) view.findViewById(R.id.append_status);
            ImageView statusBG = (ImageView) view.findViewById(R.id.append_status_bg);
            TextView timeView = (TextView) view.findViewById(R.id.append_time);
            TextView contentView = (TextView) view.findViewById(R.id.append_content);
            contentView.setText(mInformationVo2.information.contentText);
            timeView.setText(DateUtils.formatDate(mInformationVo2.information.reSubmitDate, "yyyy-MM-dd HH:mm"));
            status.setTextColor(ActivityCompat.getColor(this, Information.getStateColorRes(mInformationVo2.information.state)));
            status.setText(Information.getStateStringRes(mInformationVo2.information.state));
            statusBG.setImageResource(Information.getStateBGRes(mInformationVo2.information.state));
        }
    }

    private void publishClue() {
        // An empty trimmed text or a missing network only shows a toast and sends nothing.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
            return;
        }
        // The captured copy lets a success response tell whether a newer publish tap happened
        // after its request was sent. onError makes no such check and shows every error.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        ApiClient.reSubmitInformation(this, mInformationVo1.information.parentInforId, content, mInfoSource, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onError(RequestError error) {
                super.onError(error);
                toastIfResumed(error.getMessage());
            }

            @Override
            public void onSuccess(BooleanResponse response) {
                // ignore results of outdated requests
                if (RepeatClueActivity.this.isFinishing() || requestTime != mRequestTime) {
                    return;
                }
                // Success needs both the envelope flag and a true module value; otherwise the
                // server's message is shown.
                if (response.isSuccess() && response.response.getModule()) {
                    toastIfResumed(R.string.add_information_success);
                    // SyncTime, carrying the theme id in lastSync, is posted only when the clue's
                    // department matches the application's area department; CountedTime is posted
                    // on every success.
                    if (mInformationVo1.information.departmentNo.equals(App.getApplication().getAreaSpecialEntity().departmentNo)) {
                        SyncTime syncTime = new SyncTime();
                        syncTime.lastSync = mInformationVo1.information.themeContentId;
                        EventBus.getDefault().post(syncTime);
                    }
                    EventBus.getDefault().post(new CountedTime(-1L, 1));
                    // The main screen opens on the square tab, and the static page index selects
                    // the clue page there before this screen finishes.
                    Intent sbXiangqing = new Intent(mContext, MainActivity.class);
                    sbXiangqing.putExtra(MainActivity.KEY_TARGET_TAG, MainActivity.TAB_SQUARE);
                    App.squar_PageIndex = SquareFragment.PAGE_CLUE;
                    startActivity(sbXiangqing);
                    finish();
                } else {
                    toastIfResumed(response.getErrorMessage());
                    // For this one error code the login screen is opened as well, after the
                    // message toast.
                    if ("IOE100-01".equals(response.getErrorCode())) {
                        startActivity(new Intent(RepeatClueActivity.this, LoginActivity.class));
                    }
                }
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_INFORMATION_VO1, mInformationVo1);
        if (mInformationVo2 != null) {
            outState.putSerializable(KEY_INFORMATION_VO2, mInformationVo2);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit refreshes the counter and the publish view state.
        updateRightButtonAndRemain();
    }

    private void updateRightButtonAndRemain() {
        // The count uses the trimmed text, which matches what publishClue sends, so "  ab " counts
        // as 2. The publish view is selected only while the trimmed text is empty, so whitespace
        // alone counts as empty.
        String text = mContent.getText().toString().trim();
        if (text.length() > 0) {
            mPublishView.setSelected(false);
        } else {
            mPublishView.setSelected(true);
        }
        mRemainInput.setText(text.length() + "/" + mMaxLength);
    }

    @Override
    public void onClick(View view) {
        // Only the theme tag's id is handled; clicks on any other view are ignored.
        if (view.getId() == R.id.tag) {
            AnalyticsUtil.trackEvent(this, "EVENT_INFORMATION_LIST_CLICK_THEME");
            ClueThemeListActivity.start(this, mInformationVo1.information.themeContentId, mInformationVo1.themeContentName, false);
        }
    }

}
