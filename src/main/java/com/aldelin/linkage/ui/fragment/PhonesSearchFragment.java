/*
 * Shows a paged list of common phone numbers matching a company name in the current area's
 * department, and lets the user dial one. BaseListFragment calls loadData with its page counters,
 * which sends the request. The callback hands either the rows or the error to handleData. Tapping
 * a row stores that entry and opens an action sheet whose first button shows the number and opens
 * the dialer. setCompanyName replaces the search term and reloads the list.
 */
package com.aldelin.linkage.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.PhonesSearchAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.CommonPhone;
import com.aldelin.linkage.api.response.CommonPhonePageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.ui.base.BaseListFragment;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.widget.ActionSheetDialog;
import com.aldelin.mobilelibrary.widget.ActionSheetHelper;

public class PhonesSearchFragment extends BaseListFragment<CommonPhone> {

    /**
     * Starts empty, so any load before setCompanyName sends an empty name.
     */
    private String mCompanyName = "";

    private ActionSheetDialog operationDialog;

    @Override
    protected BaseQuickAdapter<CommonPhone, BaseViewHolder> initAdapter()
    {
        // Every request from this screen asks for 15 rows; loadData passes this inherited field to
        // the request.
        pageSize = 15;
        PhonesSearchAdapter adapter = new PhonesSearchAdapter(mDataList);
        this.mEmptyView.setEmptyStatus(R.string.lazy_refresh_no_data_area);
        return adapter;
    }

    @Override
    protected void loadData()
    {
        loadPublicPageData(page, pageSize);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position)
    {
        super.onItemClick(adapter, view, position);

        // The tapped row is kept in a field because the dialog's click listener reads it later,
        // after the sheet is shown.
        phone = mAdapter.getItem(position);
        // The sheet is built on the first tap and reused afterwards; later taps only change the
        // number text.
        if (operationDialog == null)
        {
            // Reuses the comment-operation layout: reply_comment becomes the call button that
            // shows the number, and delete_comment is hidden.
            View dlgView = getActivity().getLayoutInflater().inflate(R.layout.dialog_my_comment_operation, null);
            mCallPhone = (TextView) dlgView.findViewById(R.id.reply_comment);
            dlgView.findViewById(R.id.reply_comment).setOnClickListener(mOnClickListener);
            dlgView.findViewById(R.id.delete_comment).setVisibility(View.GONE);
            dlgView.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
            operationDialog = ActionSheetHelper.createActionSheet(getActivity(), dlgView);
        }
        mCallPhone.setText(phone.telePhone);
        operationDialog.show();
    }

    private void loadPublicPageData(final int page, int pageSize)
    {
        ApiClient.findCompanyPhonesByName(getActivity(),
                App.getApplication().getAreaSpecialEntity().departmentNo, mCompanyName, page, pageSize,
                (GatewayCallback<CommonPhonePageResponse>) new GatewayCallback<CommonPhonePageResponse>() {

                    @Override
                    public void onSuccess(CommonPhonePageResponse response)
                    {
                        // A response that arrives after the host is finishing is dropped, so no
                        // list or toast work runs on a closing screen.
                        if (isFinishing())
                        {
                            return;
                        }

                        if (response.isSuccess())
                        {
                            // onDataSuccess repeats the isSuccess check, so only its success
                            // branch is reached from here.
                            onDataSuccess(response);
                        }
                        else
                        {
                            ToastUtil.showToast(getActivity(), response.getErrorMessage());
                            // Null rows together with the error info let the base list show its
                            // error state for this page.
                            handleData(null, response.errorInfo);
                        }
                    }

                    @Override
                    public void onError(RequestError error)
                    {
                        // The base callback's error handling runs first, then the message is
                        // toasted and the page is marked failed.
                        super.onError(error);

                        ToastUtil.showToast(getActivity(), error.getErrorMessage());
                        handleData(null, error);
                    }
                });
    }

    /**
     * Passes the page rows to handleData on success, or null rows with the error info otherwise.
     */
    private void onDataSuccess(CommonPhonePageResponse response)
    {
        if (response.isSuccess())
        {
            handleData(response.response.getModule().rows, null);
        }
        else
        {
            handleData(null, response.errorInfo);
        }
    }

    /**
     * Bound only when the sheet is first built, and then updated on each tap.
     */
    private TextView mCallPhone;
    private CommonPhone phone;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.reply_comment:
                    operationDialog.dismiss();
                    // Guards against getItem having returned no entry for the tapped position.
                    if (phone != null)
                    {
                        // This screen asks for no call permission, so the number goes to the
                        // dialer (ACTION_CALL would be refused without CALL_PHONE).
                        Intent intentCall = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phone.telePhone));
                        startActivity(intentCall);
                    }
                    break;
                case R.id.cancel:
                    operationDialog.dismiss();

                default:
                    break;
            }
        }
    };

    public void setCompanyName(String companyName)
    {
        // Null or empty names are ignored, so the previous term and list stay; any other name
        // replaces the term and calls refreshData.
        if (!TextUtils.isEmpty(companyName))
        {
            mCompanyName = companyName;
            refreshData();
        }
    }
}
