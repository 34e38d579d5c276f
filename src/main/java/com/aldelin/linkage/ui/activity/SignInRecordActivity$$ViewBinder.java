/*
 * Looks up each view that SignInRecordActivity needs by its id in the given source, casts it to
 * the field's widget type and assigns it to the target. unbind clears the same fields again. bind
 * has to run after the activity's layout is set, or the required lookups find nothing. Each lookup
 * is given a string naming the field, so a failure report says which field could not be bound.
 */
package com.aldelin.linkage.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.aldelin.linkage.R;

public class SignInRecordActivity$$ViewBinder<T extends SignInRecordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched once into the shared local and then reused for the cast; for tv_explain
   * it is also reused for the click listener.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_credits, "field 'tvCredits'");
    target.tvCredits = (TextView) finder.castView(view, R.id.tv_credits, "field 'tvCredits'");
    view = finder.findRequiredView(source, R.id.tv_explain, "field 'tvExplain' and method 'onClick'");
    target.tvExplain = (TextView) finder.castView(view, R.id.tv_explain, "field 'tvExplain'");
    // Clicks on tv_explain go through a debouncing listener and reach the activity's onClick,
    // which dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sign_record_linear, "field 'signRecordLinear'");
    target.signRecordLinear = (LinearLayout) finder.castView(view, R.id.sign_record_linear, "field 'signRecordLinear'");
    view = finder.findRequiredView(source, R.id.btn_sign, "field 'btnSign'");
    target.btnSign = (TextView) finder.castView(view, R.id.btn_sign, "field 'btnSign'");
    view = finder.findRequiredView(source, R.id.tv_current_date, "field 'tvCurrentDate'");
    target.tvCurrentDate = (TextView) finder.castView(view, R.id.tv_current_date, "field 'tvCurrentDate'");
    view = finder.findRequiredView(source, R.id.week_linear, "field 'week_linear'");
    target.week_linear = (LinearLayout) finder.castView(view, R.id.week_linear, "field 'week_linear'");
    view = finder.findRequiredView(source, R.id.gv_calendar, "field 'gv_calendar'");
    target.gv_calendar = (GridView) finder.castView(view, R.id.gv_calendar, "field 'gv_calendar'");
  }

  /**
   * Sets every bound field back to null so the activity no longer holds its views after unbinding;
   * the click listener set in bind is not removed here.
   */
  @Override public void unbind(T target) {
    target.tvCredits = null;
    target.tvExplain = null;
    target.signRecordLinear = null;
    target.btnSign = null;
    target.tvCurrentDate = null;
    target.week_linear = null;
    target.gv_calendar = null;
  }
}
