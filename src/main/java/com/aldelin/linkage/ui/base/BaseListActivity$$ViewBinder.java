/*
 * Connects a BaseListActivity to its inflated layout: bind looks up the views with ids srl_refresh
 * and rv_list, failing if either is missing or of another type, and stores them in the target's
 * two fields; unbind sets both fields back to null.
 */
package com.aldelin.linkage.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class BaseListActivity$$ViewBinder<T extends com.aldelin.linkage.ui.base.BaseListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.<PtrClassicFrameLayout>castView(view, R.id.srl_refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.rv_list, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields drops the target's references to the views.
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
