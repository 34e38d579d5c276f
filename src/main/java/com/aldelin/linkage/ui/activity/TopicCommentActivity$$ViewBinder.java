/*
 * Binds the activity's required nine-grid view after the base list bindings and clears it after
 * the base unbind; findRequiredView reports the quoted field name if the layout lacks that id.
 */
package com.aldelin.linkage.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;
import com.aldelin.linkage.ui.base.BaseListActivity$$ViewBinder;
import com.aldelin.ninegrid.NineGridView;

public class TopicCommentActivity$$ViewBinder<T extends TopicCommentActivity> extends BaseListActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.nineGrid, "field 'nineGridView'");
    target.nineGridView = finder.castView(view, R.id.nineGrid, "field 'nineGridView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Cleared after the base unbind, mirroring the order in bind.
    target.nineGridView = null;
  }
}
