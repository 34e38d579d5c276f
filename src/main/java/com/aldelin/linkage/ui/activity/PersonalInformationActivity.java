/*
 * Shows the signed-in user's profile (head image, nickname, mobile, gender, address and
 * organization name) from the shared `user` object and lets each row be changed. Nickname, address
 * and organization rows open their own edit screens; the values are read again in onResume, so
 * edits made there show on return. A head-image tap runs the SD-card check, then the camera check,
 * then a single-image picker, whose result comes back in onActivityResult. The chosen file is
 * turned into an UploadAttach on a worker thread and sent through updateUserProfile. mRequestTime
 * ties each upload to its result so a stale or cancelled one is dropped.
 */
package com.aldelin.linkage.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.UploadAttach;
import com.aldelin.linkage.api.response.BooleanResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.ImagePicker;
import com.aldelin.linkage.util.UploadAttachBuilder;
import com.aldelin.linkage.widget.GenderDialog;
import com.aldelin.linkage.widget.RemoteImageView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.widget.LoadingDialog;

import java.util.ArrayList;

/**
 * 个人信息
 */

public class PersonalInformationActivity extends ActionBarActivity implements View.OnClickListener,
        GenderDialog.OnGenderSelectListener {

    private TextView mNickView;
    private TextView mGenderView;
    private TextView mMobileView;
    private TextView mAddressView;
    private TextView mDepartmentView;
    private RemoteImageView mHeaderView;
    private GenderDialog mChooseGenderDialog;
    private LoadingDialog mLoadingDialog;

    /**
     * Token for the latest head upload: uploadHead stamps it with the current time and the worker
     * compares its own copy, while cancelling the loading dialog sets it to 0 so no pending result
     * matches.
     */
    private long mRequestTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        needSession();
        setTitle(R.string.user_personal_information);

        mHeaderView = (RemoteImageView) findViewById(R.id.user_head);
        mNickView = (TextView) findViewById(R.id.user_nick);
        mMobileView = (TextView) findViewById(R.id.user_mobile);
        mGenderView = (TextView) findViewById(R.id.user_gener);
        mAddressView = (TextView) findViewById(R.id.user_address);
        mDepartmentView = (TextView) findViewById(R.id.user_department);

        findViewById(R.id.user_head_layout).setOnClickListener(this);
        findViewById(R.id.user_nick_layout).setOnClickListener(this);
        findViewById(R.id.user_gender_layout).setOnClickListener(this);
        findViewById(R.id.user_address_layout).setOnClickListener(this);
        findViewById(R.id.user_department_layout).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing here rather than only in onCreate picks up values changed by the edit screens
        // started from onClick.
        updateView();
    }

    private void updateView() {
        // An empty or null header URL falls back to the bundled default head drawable instead of
        // loading a remote image.
        if (TextUtils.isEmpty(user.getHeaderUrl())) {
            mHeaderView.setImageResource(R.drawable.icon_default_user_head);
        } else {
            mHeaderView.setImageUriWidthSignature(user.getHeaderUrl());
        }
        mNickView.setText(user.getNickName());
        mMobileView.setText(user.getMobile());
        mGenderView.setText(user.getGender());
        mAddressView.setText(user.getAddress());
        mDepartmentView.setText(user.getStreetOrgName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the image picker opened for the head image
        if (resultCode == RESULT_OK && requestCode == ImagePicker.REQUEST_CODE) {
            // Expects a non-null intent holding at least one path; only the first path is
            // uploaded, matching the single-image picker opened in doCameraResult.
            ArrayList<String> arrayList = data.getStringArrayListExtra(ImagePicker.SELECTED_RESULT_KEY);
            uploadHead(arrayList.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_layout:
                // Starts the permission chain: doSdCardResult then asks for the camera permission,
                // and doCameraResult opens the picker.
                judgeSdCardPermission();
                break;

            case R.id.user_nick_layout:
                Intent nickIntent = new Intent(this, UpdateNickActivity.class);
                startActivity(nickIntent);
                break;

            case R.id.user_department_layout:
                Intent departmentIntent = new Intent(this, UpdateOrganizationActivity.class);
                startActivity(departmentIntent);
                break;

            case R.id.user_gender_layout:
                showChooseGenderDialog();
                break;

            case R.id.user_address_layout:
                Intent addressIntent = new Intent(this, UpdateAddressActivity.class);
                startActivity(addressIntent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void doSdCardResult() {
        judgeCameraPermission();
    }

    @Override
    protected void doCameraResult() {
        ImagePicker.openSingleImagePicker(this);
    }

    @Override
    public void onOrganizationSelect(String orgName) {
        // Offline, nothing is sent and only a toast is shown; online, the chosen name goes through
        // update's second argument, so on success it is stored with updateGender and shown in the
        // gender row.
        if (NetworkUtils.isNetworkAvailable(this)) {
            update(null, orgName);
        } else {
            toastIfResumed(R.string.errcode_network_unavailable);
        }
    }

    private void showChooseGenderDialog() {
        // The dialog is built once and reused, each time preselected with the user's current
        // gender.
        if (mChooseGenderDialog == null) {
            mChooseGenderDialog = new GenderDialog(this, this);
        }
        mChooseGenderDialog.showWithGender(user.getGender());
    }

    private void uploadHead(final String filePath) {
        mRequestTime = System.currentTimeMillis();
        // The local copy is what the worker compares against; a later upload or a dialog cancel
        // changes mRequestTime, so the two no longer match.
        final long requestTime = mRequestTime;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            toastIfResumed(R.string.errcode_network_unavailable);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Reading the file into an UploadAttach runs off the UI thread because it may
                    // be slow for a large image.
                    final UploadAttach attach = UploadAttachBuilder.loadUploadAttach(filePath);
                    // The result is discarded if the screen is closing or mRequestTime changed
                    // meanwhile, e.g. stamp 1000 against a field now 0 after cancel.
                    if (!isFinishing() && requestTime == mRequestTime) {
                        // The dismiss and the network call are handed to the application's post,
                        // not run on the worker thread.
                        App.getApplication().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                update(attach, null);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Sends either a new head image (attach non-null) or a text value (gender), passing null for
     * every other profile field; with both null the request carries no change and success only
     * shows the toast.
     */
    private void update(final UploadAttach attach, final String gender) {
        String attachData = null;
        String attachName = null;
        if (attach != null) {
            attachData = attach.data;
            attachName = attach.fileName;
        }
        ApiClient.updateUserProfile(this, user.getId(), attachData, attachName,
                null, gender, null, null, null, null, new GatewayCallback<BooleanResponse>() {
            @Override
            public void onSuccess(BooleanResponse response) {
                // Success needs both a successful reply and a module value of true; anything else
                // shows the server's error message.
                if (response.isSuccess() && response.response.getModule()) {
                    if (attach != null) {
                        // The local file path becomes the cached header URL, so the new image
                        // shows without another fetch.
                        user.updateHeaderUrl(attach.filePath);
                        mHeaderView.setImageUriWidthSignature(attach.filePath);
                    } else if (!TextUtils.isEmpty(gender)) {
                        user.updateGender(gender);
                        mGenderView.setText(gender);
                    }
                    toastIfResumed(R.string.update_data_success);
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

    private void showDialog() {
        // The loading dialog is created lazily once; it ignores outside touches but can be
        // cancelled with back, which also voids the pending upload.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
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
}
