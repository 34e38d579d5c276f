/*
 * Wires the reload button, error text and loading-error panel of DataCenterRankFragment to their
 * layout views in bind, where each lookup fails with the quoted field name if the view is absent,
 * and clears the same three fields in unbind so no stale view references remain.
 */
package com.aldelin.linkage.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;

public class DataCenterRankFragment$$ViewBinder<T extends DataCenterRankFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_reload, "field 'reloadButton'");
    target.reloadButton = finder.castView(view, R.id.btn_reload, "field 'reloadButton'");
    view = finder.findRequiredView(source, R.id.tv_error, "field 'textError'");
    target.textError = finder.castView(view, R.id.tv_error, "field 'textError'");
    view = finder.findRequiredView(source, R.id.ll_reload, "field 'lay_loading_error'");
    target.lay_loading_error = finder.castView(view, R.id.ll_reload, "field 'lay_loading_error'");
  }

  @Override
  public void unbind(T target) {
    target.reloadButton = null;
    target.textError = null;
    target.lay_loading_error = null;
  }
}
