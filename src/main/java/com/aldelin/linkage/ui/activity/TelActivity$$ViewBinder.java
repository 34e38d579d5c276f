/*
 * Binds the pull-to-refresh frame with id ptr_frame to TelActivity's mPtrFrame field and clears it
 * on unbind. bind needs the activity's layout to be set first.
 */
package com.aldelin.linkage.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class TelActivity$$ViewBinder<T extends TelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_frame, "field 'mPtrFrame'");
    target.mPtrFrame = (PtrClassicFrameLayout) finder.castView(view, R.id.ptr_frame, "field 'mPtrFrame'");
  }

  @Override public void unbind(T target) {
    target.mPtrFrame = null;
  }
}
