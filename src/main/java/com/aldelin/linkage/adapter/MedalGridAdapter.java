/*
 * Shows medals in a grid, each cell holding a remote image and a name, using the list kept by
 * BaseListAdapter. An isHave of 0 shows the dark image and 1 shows the light image. Any other
 * value, or a missing URL, shows medal_default. medal_default is also set as the loading and error
 * image when a cell is first built.
 */
package com.aldelin.linkage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.MedalEntity;
import com.aldelin.linkage.widget.RemoteImageView;

public class MedalGridAdapter extends BaseListAdapter<MedalEntity> {
	private Context context2;

	public MedalGridAdapter(Context context) {
		super(context);
		context2 = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context2).inflate(
					R.layout.item_medal_gridview, null);
			holder = new MedalViewHolder();
			holder.image = (RemoteImageView) convertView
					.findViewById(R.id.imageView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.image.setDefaultImageResource(R.drawable.medal_default);
			holder.image.setErrorImageResource(R.drawable.medal_default);
			convertView.setTag(holder);
		} else {
			holder = (MedalViewHolder) convertView.getTag();
		}
		MedalEntity entity = data.get(position);
		// A null name is shown as empty text, so a recycled cell never keeps the previous medal's
		// name.
		holder.name.setText(entity.medalName != null ? entity.medalName : "");
		if (entity.isHave == 0 && !TextUtils.isEmpty(entity.medalDarkImg)) { // 未拥有
			// Backslashes in the URL become forward slashes, so a\b.png is loaded as a/b.png.
			holder.image.setImageUri(entity.medalDarkImg.replace("\\", "/"));
		} else if (entity.isHave == 1 && !TextUtils.isEmpty(entity.medalLightImg)) {
			holder.image.setImageUri(entity.medalLightImg.replace("\\", "/"));
		} else {
			holder.image.setImageResource(R.drawable.medal_default);
		}
		return convertView;
	}

	
	public class MedalViewHolder{
		private RemoteImageView image;
		private TextView name;
	}
}
