/*
 * Looks up the nineGrid view from the layout as a required view and assigns it to the detail
 * screen's nineGridView field when bound, so a missing view fails the bind; unbind clears the
 * field.
 */
package com.aldelin.linkage.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.aldelin.linkage.R;
import com.aldelin.ninegrid.NineGridView;

public class HisFeedBackListDetailActivity$$ViewBinder<T extends HisFeedBackListDetailActivity> implements
		ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		target.nineGridView = (NineGridView) finder.castView((View) finder.findRequiredView(source, R.id.nineGrid, "field 'nineGridView'"),
				R.id.nineGrid, "field 'nineGridView'");
	}

	@Override
	public void unbind(T target) {
		target.nineGridView = null;
	}
}
