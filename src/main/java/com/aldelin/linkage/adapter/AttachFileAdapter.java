/*
 * Shows attachment thumbnails in a grid, using the items held by BaseListAdapter. Each cell's root
 * view is a RemoteImageView that loads the item's thumbnail URL, or the default user-head drawable
 * when that URL is empty.
 */
package com.aldelin.linkage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.widget.RemoteImageView;

public class AttachFileAdapter extends BaseListAdapter<AttachFile> {

	public AttachFileAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and convertView is never reused.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_grid_image, null);
		if (TextUtils.isEmpty(getItem(position).thumbnailImgUrl)) {
			((RemoteImageView) view).setImageResource(R.drawable.icon_default_user_head);
		} else {
			((RemoteImageView) view).setImageUri(getItem(position).thumbnailImgUrl);
		}
		return view;
	}
}
