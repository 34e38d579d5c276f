/*
 * Fixes BaseQuickAdapter's holder type to BaseViewHolder so subclasses name only their item type.
 * Each constructor forwards its arguments unchanged.
 */
package com.aldelin.linkage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class SimpleBaseQuickAdapter<T>
		extends BaseQuickAdapter<T, BaseViewHolder> {

	public SimpleBaseQuickAdapter(int layoutResId, List<T> data) {
		super(layoutResId, data);
	}

	public SimpleBaseQuickAdapter(List<T> data) {
		super(data);

	}

	public SimpleBaseQuickAdapter(int layoutResId) {
		super(layoutResId);
	}
}
