/*
 * Connects a BaseListFragment to its view tree: bind requires views with ids srl_refresh and
 * rv_list, failing if either is absent or of the wrong type, and assigns them to the target;
 * unbind nulls both fields.
 */
package com.aldelin.linkage.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class BaseListFragment$$ViewBinder<T extends com.aldelin.linkage.ui.base.BaseListFragment> implements ButterKnife.ViewBinder<T> {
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
    // After this the target holds no view references, which is why the fragment null-checks
    // mRecyclerView.
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
