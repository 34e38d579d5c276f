/*
 * Connects AddClueActivity's two view fields to its layout. bind looks up the countdown
 * PieProgress and the mask view by id and fails with the field name if either is missing. unbind
 * sets both fields to null.
 */
package com.aldelin.linkage.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;
import com.aldelin.linkage.widget.PieProgress;

public class AddClueActivity$$ViewBinder<T extends AddClueActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.id_count_down_progress, "field 'id_count_down_progress'");
    target.id_count_down_progress = finder.castView(view, R.id.id_count_down_progress, "field 'id_count_down_progress'");
    view = finder.findRequiredView(source, R.id.mask_view, "field 'mask_view'");
    target.mask_view = view;
  }

  @Override public void unbind(T target) {
    target.id_count_down_progress = null;
    target.mask_view = null;
  }
}
