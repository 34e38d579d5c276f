/*
 * Binds three views of DataCenterExplainActivity's layout into its annotated fields and clears
 * them again. bind looks up each id as a required view, casts it into the matching field and sends
 * reload-button clicks through a debouncing listener to target.onClick. unbind nulls the same
 * three fields.
 */
package com.aldelin.linkage.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldelin.linkage.R;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;

public class DataCenterExplainActivity$$ViewBinder<T extends DataCenterExplainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with this description when the id is absent, so the layout must
    // contain all three ids.
    view = finder.findRequiredView(source, R.id.btn_reload, "field 'reloadButton' and method 'onClick'");
    target.reloadButton = finder.castView(view, R.id.btn_reload, "field 'reloadButton'");
    ((View) view).setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View p0) {
            target.onClick(p0);
          }
        });
    view = finder.findRequiredView(source, R.id.tv_error, "field 'textError'");
    target.textError = finder.castView(view, R.id.tv_error, "field 'textError'");
    view = finder.findRequiredView(source, R.id.ll_reload, "field 'lay_loading_error'");
    target.lay_loading_error = finder.castView(view, R.id.ll_reload, "field 'lay_loading_error'");
  }

  @Override public void unbind(T target) {
    target.reloadButton = null;
    target.textError = null;
    target.lay_loading_error = null;
  }
}
