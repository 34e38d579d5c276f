/*
 * Lets PhonesFragment's refresh header be pulled only when the content can be pulled down. Each
 * refresh ends at once and keeps the current list.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull to refresh of PhonesFragment, as TelActivity's: it completes at once without requesting
 * data.
 */
class PhonesRefreshHandler implements PtrHandler {

    private final PhonesFragment mFragment;

    PhonesRefreshHandler(PhonesFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // No request is made, so the header closes and the data stays as it is.
        mFragment.mPtrFrame.refreshComplete();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }
}
