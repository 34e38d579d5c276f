/*
 * Shows picked image paths as thumbnails followed by one add tile, up to max_attach cells in all.
 * All binding happens in onBindViewHolder, so convert is left empty. Tapping a thumbnail previews
 * every image starting at that index, tapping the add tile opens the picker for the remaining
 * slots, and tapping delete removes that path and rebinds the list.
 */
package com.aldelin.linkage.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ImagePicker;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class AttachAdapter extends SimpleBaseQuickAdapter<String> implements View.OnClickListener {

    /**
     * This is the upper bound on the item count, with the add tile included.
     */
    private int max_attach;

    public AttachAdapter(List<String> list, int max) {
        super(R.layout.item_image_view, list);
        max_attach = max;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position) {
        NineGridViewWrapper imageView = helper.getView(R.id.image_view);
        View delete = helper.getView(R.id.delete);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Each cell is made one third of the screen width tall.
        params.height = dm.widthPixels / 3;
        imageView.setLayoutParams(params);
        // The position one past the last path is the add tile.
        if (position == mData.size()) {
            imageView.setImageResource(R.drawable.add_photo);
            delete.setVisibility(View.GONE);
        } else {
            Glide.with(mContext)
                    .load(mData.get(position))
                    .centerCrop()
                    .placeholder(R.drawable.custom_default_image_loading)
                    .error(R.drawable.custom_default_image_loading)
                    .dontAnimate()
                    .into(imageView);
            delete.setVisibility(View.VISIBLE);
        }
        imageView.setTag(position);
        imageView.setOnClickListener(this);
        delete.setTag(position);
        delete.setOnClickListener(this);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the add tile, capped at max_attach. With a max of 9, 3 paths give 4
        // items and 9 paths give 9, so the add tile disappears once the grid is full. An empty
        // list gives no items at all.
        return CollectionUtils.isEmpty(mData) ? 0 : Math.min(max_attach, mData.size() + 1);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.image_view:
                if (position == mData.size()) {
                    // Asks only for as many images as slots remain, for example 9 - 3 = 6.
                    ImagePicker.openImagePicker(mContext, max_attach - mData.size());
                } else {
                    ArrayList<NineGridImageInfo> infos = new ArrayList<>();
                    if (mData != null) {
                        for (String url : mData) {
                            NineGridImageInfo info = new NineGridImageInfo();
                            info.setThumbnailUrl(url);
                            info.setOriginUrl(url);
                            infos.add(info);
                        }
                    }
                    ImagePreviewAdapter.show(mContext, getRecyclerView(), position, infos);
                }
                break;
            case R.id.delete:
                mData.remove(position);
                // A full refresh rebinds every row, so the stored position tags match the shifted
                // list.
                notifyDataSetChanged();
                break;
        }
    }
}
