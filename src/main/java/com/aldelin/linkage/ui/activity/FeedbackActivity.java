/*
 * Collects a feedback text plus up to three images from the camera or gallery and submits them
 * with ApiClient.submitUserFeedback. A tap on either attach button stores the button id and calls
 * judgeSdCardPermission; the doSdCardResult override chains to judgeCameraPermission, and
 * doCameraResult uses the stored id to launch the camera or the image picker. onActivityResult
 * appends the returned paths to mAttachList, the same list the AttachAdapter displays. On commit,
 * attachments are compressed on a worker thread, then size-checked and uploaded. mRequestTime
 * serves as a request token: each stage captures its value and drops its result once the field has
 * changed or been zeroed.
 */
package com.aldelin.linkage.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.AttachAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.util.CameraIntentHelper;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ImagePicker;
import com.aldelin.linkage.util.UploadAttachBuilder;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.linkage.widget.AutoGridLayoutManager;
import com.aldelin.linkage.widget.RemainTextView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

//用户反馈
public class FeedbackActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Caps the attachments; also sets the grid column count, the adapter limit and how many images
     * the picker may return.
     */
    private static final int MAX_ATTACH = 3; //最大上传数量
    private RecyclerView mAttachView;
    private EditText mContent;
    private TextView question;
    private TextView hisfeed;
    private RemainTextView mRemainTextView;
    private AttachAdapter mAttachAdapter;
    private ArrayList<String> mAttachList;
    /**
     * Id of the last attach button tapped, so doCameraResult knows which action to run; while it
     * is -1, doCameraResult does nothing.
     */
    private int currentClickId = -1;
    private static final String KEY_PHOTO_LIST = "photo_list";
    private static final String KEY_CURRENT_FILE = "current_file";
    /**
     * Target file created before the camera launches; onActivityResult reads it back, and it is
     * saved in instance state so a recreated activity can still find the photo.
     */
    private File mCurrentFile;
    private LoadingDialog mLoadingDialog;
    /**
     * Timestamp of the latest request; a pending result whose captured copy differs is discarded,
     * and cancelling the loading dialog sets it to 0, which never matches a captured time.
     */
    private long mRequestTime;
    /**
     * Commit action view; its selected state shows whether the current text passes the length
     * rule.
     */
    private View mPublishView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSession();
        setContentView(R.layout.activity_feedback);
        resolveInputForAdjustResize();
        setTitle(R.string.feedback);
        // Must run before the adapter is built below, since AttachAdapter receives mAttachList and
        // would otherwise get null.
        processIntent(getIntent(), savedInstanceState);
        initActionBar();
        // The prompt keeps appearing on each launch until its button is pressed, which records the
        // preference.
        if (!AppPrefs.isFeedBackDialogShown()) showPromptDialog();
        mAttachView = (RecyclerView) findViewById(R.id.recyclerviwe_attach);
        mAttachAdapter = new AttachAdapter(mAttachList, MAX_ATTACH);
        mAttachView.setLayoutManager(new AutoGridLayoutManager(this, MAX_ATTACH));
        mAttachAdapter.bindToRecyclerView(mAttachView);

        mContent = (EditText) findViewById(R.id.content);
        mContent.addTextChangedListener(this);
        question = (TextView) findViewById(R.id.tv_question);
        hisfeed = (TextView) findViewById(R.id.tv_hisfeed);
        question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.launch(FeedbackActivity.this, getString(R.string.faq), ApiClient.toClueCenterUrl("/mobilehtml/commonProblem/comProblem.html"));
            }
        });
        hisfeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.checkLogin(FeedbackActivity.this)) {
                    startActivity(new Intent(FeedbackActivity.this, HisFeedBackListActivity.class));
                }
            }
        });
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        mRemainTextView = (RemainTextView) findViewById(R.id.text_char_remain);
        // Commit and updateRightButton both compare the trimmed text length against this 400
        // limit.
        mRemainTextView.setMaxNum(400);


    }

    private void processIntent(Intent intent, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAttachList = (ArrayList<String>) savedInstanceState.getSerializable(KEY_PHOTO_LIST);
            mCurrentFile = (File) savedInstanceState.getSerializable(KEY_CURRENT_FILE);
        }
        // Fresh starts, and saves where onSaveInstanceState skipped an empty list, both reach here
        // with no list, so an empty one is created.
        if (mAttachList == null) mAttachList = new ArrayList<>();
    }

    private void initActionBar() {
        ActionBarHost.ActionItem actionItem = new ActionBarHost.ActionItem(getString(R.string.commit), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        mPublishView = mActionBarHost.addIconActionButton(actionItem);

    }

    //初始化提示框
    private void showPromptDialog() {
        CustomDialog.Builder promptDialogBuilder = new CustomDialog.Builder(this);
        promptDialogBuilder.setMessage(R.string.feedback_prompt_content);
        promptDialogBuilder.setNegativeButton(R.string.feedback_prompt_button, this);
        promptDialogBuilder.setCancelable(false);
        promptDialogBuilder.setCanceledOnTouchOutside(false);
        promptDialogBuilder.create().show();
        promptDialogBuilder.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                currentClickId = v.getId();
                judgeSdCardPermission();
                break;
            case R.id.btn_gallery:
                currentClickId = v.getId();
                judgeSdCardPermission();
                break;
        }
    }

    @Override
    protected void doSdCardResult() {
        judgeCameraPermission();
    }

    @Override
    protected void doCameraResult() {
        if (currentClickId == R.id.btn_camera) {
            // With 2 images attached the camera opens; with 3 the limit toast is shown instead.
            if (mAttachList.size() < MAX_ATTACH) {
                mCurrentFile = CameraIntentHelper.createCaptureFile();
                CameraIntentHelper.captureImage(this, mCurrentFile);
            } else {
                toastIfResumed(getString(R.string.errcode_attach_max_image, MAX_ATTACH));
            }

        } else if (currentClickId == R.id.btn_gallery) {
            if (mAttachList.size() < MAX_ATTACH) {
                // Requests only the free slots, e.g. with 1 attached the picker may return at most
                // 2.
                ImagePicker.openImagePicker(FeedbackActivity.this, MAX_ATTACH - mAttachList.size());
            } else {
                toastIfResumed(getString(R.string.errcode_attach_max_image, MAX_ATTACH));
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog cannot be cancelled, so this button is the only way to close it, and it marks
        // the prompt as shown.
        AppPrefs.setFeedBackDialogShown();
        dialogInterface.dismiss();
    }

    //发布
    private void commit() {
        String content = mContent.getText().toString().trim();
        // Refreshes the counter from the trimmed text so the over-length check below uses the
        // current value, not the last keystroke's.
        mRemainTextView.setCurrentNum(content.length());
        if (TextUtils.isEmpty(content)) {
            toastIfResumed(R.string.content_empty);
        } else if (mRemainTextView.getCurrentNum() > mRemainTextView.getMaxNum()) {
            toastIfResumed(R.string.content_over_length);
        } else if (user.checkLogin(this)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                toastIfResumed(R.string.errcode_network_unavailable);
            } else if (CollectionUtils.isEmpty(mAttachList)) {
                upload(content, null);
            } else {
                compressAttachAndUpload(content);
            }
        }
    }

    private void compressAttachAndUpload(final String text) {
        showDialog();
        mRequestTime = System.currentTimeMillis();
        // Local copy of the token; the worker compares it against the field to notice a cancel or
        // a newer request.
        final long requestTime = mRequestTime;
        final ArrayList<UploadAttach> compressed = new ArrayList<>();
        // Snapshot so the worker iterates a list that later additions in onActivityResult cannot
        // change mid-loop.
        final ArrayList<String> attachCopy = new ArrayList<>();
        attachCopy.addAll(mAttachList);
        new Thread() {
            @Override
            public void run() {
                for (String attach : attachCopy) {
                    // Once stale, the remaining attachments are skipped without compressing them.
                    if (isFinishing() || requestTime != mRequestTime) {
                        continue;
                    }

                    // The builder's result may be null; upload treats a null entry as a failed
                    // compression.
                    compressed.add(UploadAttachBuilder.loadUploadAttach(attach));
                }
                if (isFinishing() || requestTime != mRequestTime) {
                    return;
                }
                // Dialog dismissal and upload are handed as a Runnable to the application's post
                // rather than run on this worker thread.
                App.getApplication().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        upload(text, compressed);
                    }
                });
            }
        }.start();
    }

    private void upload(final String content, final ArrayList<UploadAttach> list) {
        // A null list means a text-only submission with no size checks.
        if (list != null) {
            long totalSize = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    // ++i turns the index into a 1-based position, e.g. a failure at index 0
                    // reports image 1; returning here submits nothing.
                    toastIfResumed(getString(R.string.errcode_compress_image, ++i));
                    return;
                } else {
                    totalSize += list.get(i).size;
                }
            }

            // Limit is 5,242,880 bytes across all attachments, e.g. three 2 MB compressed images
            // total 6 MB and are rejected.
            if (totalSize > 5 * 1024 * 1024) {
                toastIfResumed(R.string.errcode_attach_overflowwer);
                return;
            }
        }

        // Issuing a new token makes any earlier pending response stale.
        mRequestTime = System.currentTimeMillis();
        final long requestTime = mRequestTime;
        ApiClient.submitUserFeedback(this, user.getMobile(), content, list, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onError(RequestError error) {
                super.onError(error);
                toastIfResumed(error.getErrorMessage());
            }

            @Override
            public void onSuccess(BooleanResponse response) {
                // Drops the response if the activity is closing or a newer request replaced the
                // token.
                if (isFinishing() || requestTime != mRequestTime) {
                    return;
                }
                // Counts as success only when both the envelope reports success and the module
                // value is true.
                if (response.isSuccess() && response.response.getModule()) {
                    toastIfResumed(R.string.add_information_success);
                    finish();
                } else {
                    toastIfResumed(response.getErrorMessage());
                    // For this one error code the login screen is also opened after the message is
                    // shown.
                    if ("IOE100-01".equals(response.getErrorCode())) {
                        startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                    }
                }
            }
        });
    }

    private void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            // Back cancels the dialog; the listener then zeroes the token so a running compression
            // thread stops and never posts its upload.
            mLoadingDialog.setCancelable(true);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    mRequestTime = 0;
                }
            });
        }
        mLoadingDialog.show();
    }

    private void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the commit button whenever the screen returns to the foreground.
        updateRightButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled picker or camera, leave the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            // The image picker's result extra holds the chosen paths.
            if (requestCode == ImagePicker.REQUEST_CODE) {
                ArrayList<String> selected = data.getStringArrayListExtra(ImagePicker.SELECTED_RESULT_KEY);
                // The picker was asked for only the free slots, so the list is appended without
                // another limit check.
                mAttachList.addAll(selected);
                mAttachAdapter.notifyDataSetChanged();
            } else if (CameraIntentHelper.isCaptureResult(requestCode, resultCode)) {
                // The camera can report success without writing the file, so the path is added
                // only if the file exists.
                if (mCurrentFile != null && mCurrentFile.exists()) {
                    mAttachList.add(mCurrentFile.getAbsolutePath());
                    mAttachAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty list is not saved; processIntent then recreates an empty one.
        if (!CollectionUtils.isEmpty(mAttachList)) {
            outState.putSerializable(KEY_PHOTO_LIST, mAttachList);
        }


        if (mCurrentFile != null) {
            outState.putSerializable(KEY_CURRENT_FILE, mCurrentFile);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable textCount) {
        // Each edit recomputes whether the commit button is shown as selected.
        updateRightButton();
    }

    private void updateRightButton() {
        String content = mContent.getText().toString().trim();
        mRemainTextView.setCurrentNum(content.length());
        // The selected state follows RemainTextView.isInvalid for the trimmed length just set.
        if (mRemainTextView.isInvalid()) {
            mPublishView.setSelected(false);
        } else {
            mPublishView.setSelected(true);
        }
    }
}
