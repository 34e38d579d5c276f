/*
 * Shows one notice or publicity item, fetched by id, with its title, text, publish time and any
 * attached images. launch and getIntent put the info type and id into the intent; onCreate reads
 * them, picks the title from the type, binds the views and then requests the item. When the server
 * marks the item deleted, the screen posts a StatusRecord carrying its type and id so list screens
 * can drop it, then closes.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.InformationResponse;
import com.aldelin.linkage.event.StatusRecord;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NoticeDetailActivity extends ActionBarActivity {

    private TextView mTitle;
    private TextView mMsg;
    private TextView mDate;
    private LinearLayout mPics;

    private long mNoticeId;
    private int mInfoType;

    private InformationVo mData;

    public static void launch(Activity activity, int infoType, long id) {
        activity.startActivity(getIntent(activity, infoType, id));
    }

    public static Intent getIntent(Context context, int infoType, long id) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra("notice_infotype", infoType);
        intent.putExtra("notice_id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        processIntent(getIntent());
        // Type 1 uses the notice title and type 4 the publicity title; any other value, including
        // the -1 default, leaves the title unchanged.
        if (mInfoType == 1) {
            setTitle(R.string.notice_detail);
        } else if (mInfoType == 4) {
            setTitle(R.string.module_propaganda);
        }
        initView();
        getInfo(mNoticeId);
    }

    private void processIntent(Intent intent) {
        // Both extras default to -1 when absent, and getInfo treats an id of -1 as a deleted item.
        mInfoType = intent.getIntExtra("notice_infotype", -1);
        mNoticeId = getIntent().getLongExtra("notice_id", -1);
    }

    /**
     * An id of -1 comes from a missing extra; that case shows a toast and finishes without sending
     * a request.
     */
    private void getInfo(Long id) {
        if (id == -1) {
            ToastUtil.showToast(this, "该信息已被删除！");
            finish();
        } else {
            ApiClient.getNoticeById(this, id, new GatewayCallback<InformationResponse>() {
                @Override
                public void onSuccess(InformationResponse informationResponse) {
                    // The reply can arrive after the user has left, so no views are touched once
                    // the activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    if (informationResponse.isSuccess()) {
                        mData = informationResponse.response.getModule();
                        // A delState of 1 marks the item as deleted on the server.
                        if (mData.information.delState == 1) {
                            ToastUtil.showToast(NoticeDetailActivity.this, R.string.info_deleted_remind);
                            // Tell lists to drop the deleted notice
                            StatusRecord status = new StatusRecord();
                            status.status = mData.information.infoType;
                            // The id travels in updateTime, which NoticeListActivity compares
                            // against each row's id.
                            status.updateTime = mData.information.id;
                            EventBus.getDefault().post(status);
                            finish();
                        } else {
                            initData();
                        }
                    } else {
                        toastIfResumed(informationResponse.getErrorMessage());
                    }
                }

                @Override
                public void onError(RequestError error) {
                    super.onError(error);
                    toastIfResumed(error.getMessage());
                }
            });
        }
    }

    /**
     * Relies on initView having run, which onCreate does before the request starts. Images are
     * added only when the flag is set and the list is non-empty; otherwise the image strip is
     * hidden.
     */
    private void initData() {
        if (mData != null) {
            mTitle.setText(mData.information.title);
            mMsg.setText(mData.information.contentText);
            mDate.setText(DateFormatUtil.DATE_MINUTE_FORMAT.format(new Date(mData.information.publishDate)));
            if (mData.hasImgAttach) {
                if (mData.imgAttachFiles != null && mData.imgAttachFiles.size() > 0) {
                    for (AttachFile file : mData.imgAttachFiles) {
                        View view = LayoutInflater.from(this).inflate(R.layout.item_net_image, null);
                        RemoteImageView image = (RemoteImageView) view.findViewById(R.id.image);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
                        // Each image is 60% of the screen width tall, for example 648 pixels on a
                        // 1080-pixel-wide display.
                        params.height = getResources().getDisplayMetrics().widthPixels * 6 / 10;
                        image.setLayoutParams(params);
                        // Backslashes in the stored path become forward slashes, so a\b.jpg loads
                        // as a/b.jpg.
                        image.setImageUri(file.physicsFullFileName.replace("\\", "/"));
                        mPics.addView(view);
                    }
                } else {
                    mPics.setVisibility(View.GONE);
                }
            } else {
                mPics.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMsg = (TextView) findViewById(R.id.tv_msg);
        mDate = (TextView) findViewById(R.id.tv_date);
        mPics = (LinearLayout) findViewById(R.id.ll_pics);
    }
}
