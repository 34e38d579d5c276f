/*
 * Receives the phone directory response for PhonesFragment. A successful response passes its rows
 * to fillData. A failed response or a request error shows a toast and calls fillData(null). While
 * the fragment is attached, every outcome ends the pull-to-refresh.
 */
package com.aldelin.linkage.ui.fragment;

import com.aldelin.linkage.api.response.CategoryPhonePageResponse;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.error.RequestError;

/**
 * The phone directory's answer for PhonesFragment, as TelActivity handles it; a failure leaves
 * the empty-state text.
 */
class PhonesDataCallback extends GatewayCallback<CategoryPhonePageResponse> {

    private final PhonesFragment mFragment;

    PhonesDataCallback(PhonesFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onSuccess(CategoryPhonePageResponse response) {
        // A detached fragment is skipped, because getActivity may return null and the views may be
        // gone.
        if (!mFragment.isAdded()) {
            return;
        }
        if (response.isSuccess()) {
            mFragment.fillData(response.response.getModule().rows);
        } else {
            ToastUtil.showToast(mFragment.getActivity(), response.getErrorMessage());
            mFragment.fillData(null);
        }
        mFragment.mPtrFrame.refreshComplete();
    }

    @Override
    public void onError(RequestError error) {
        // The base handling runs before the isAdded check, so it also runs for a detached
        // fragment.
        super.onError(error);
        if (!mFragment.isAdded()) {
            return;
        }
        mFragment.mPtrFrame.refreshComplete();
        mFragment.fillData(null);
        ToastUtil.showToast(mFragment.getActivity(), error.getErrorMessage());
    }
}
