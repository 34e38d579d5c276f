/*
 * Shows convenience services as cells with a title and a remote icon, and routes a tap by the
 * entry's id: -1 opens the phone directory, -2 opens the main news list, and any other entry with
 * a link opens it in BrowserActivity with x and y query parameters added. The coordinates are
 * fixed when the adapter is built, so a later location change needs a new adapter.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.ConvenienceVo;
import com.aldelin.linkage.ui.activity.BrowserActivity;
import com.aldelin.linkage.ui.activity.NewInformationActivity;
import com.aldelin.linkage.ui.activity.TelActivity;
import com.aldelin.linkage.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * Convenience service cells: the local phone directory (id -1) and news (id -2) open their own
 * screens, a server entry opens its link in the browser with the place it was asked from.
 */
public class ConvenienceItemsAdapters extends RecyclerView.Adapter<ConvenienceItemsAdapters.ItemHolder> {

    private Activity mActivity;
    private ArrayList<ConvenienceVo> mItems;
    /**
     * Captured at construction; every link opened from this adapter carries these values.
     */
    private double mLongitude;
    private double mLatitude;

    public ConvenienceItemsAdapters(Activity activity, ArrayList<ConvenienceVo> items, double longitude, double latitude) {
        mActivity = activity;
        mItems = items;
        mLongitude = longitude;
        mLatitude = latitude;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_convenience, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final ConvenienceVo item = mItems.get(position);
        holder.title.setText(item.title);
        // Only a null URL falls back to the bundled icon.
        if (item.androidImgUrl != null) {
            holder.icon.setImageUri(item.androidImgUrl);
        } else {
            holder.icon.setImageResource(R.drawable.icon_convenience);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry with neither special id nor linkUrl does nothing on tap.
                if (item.id == -1L) {
                    mActivity.startActivity(new Intent(mActivity, TelActivity.class));
                } else if (item.id == -2L) {
                    NewInformationActivity.start(mActivity, mActivity.getString(R.string.news_information), 1L, 0L,
                            NewInformationActivity.LIST_TYPE_MAIN);
                } else if (item.linkUrl != null) {
                    String url = item.linkUrl + (item.linkUrl.indexOf("?") <= 0 ? "?" : "&")
                            + "x=" + mLongitude + "&y=" + mLatitude;
                    BrowserActivity.launch(mActivity, -1, item.title, url, null, null, false, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return mItems == null ? 0 : mItems.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        RemoteImageView icon;
        TextView title;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (RemoteImageView) itemView.findViewById(R.id.convenience_icon);
            title = (TextView) itemView.findViewById(R.id.convenience_title);
        }
    }
}
