/*
 * Lists the users who praised an item, with a header row first. Position 0 inflates the basic
 * detail layout and has SquareDetailBaseFrame.initDetail fill it on every bind. Each later
 * position maps to mList index position - 1 and shows an avatar, a nickname and a formatted
 * creation date.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.PriseUser;
import com.aldelin.linkage.view.module.squareandserice.SquareDetailBaseFrame;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.ArrayListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SquarePriseListAdapter extends ArrayListAdapter<PriseUser> {
    
    private SquareDetailBaseFrame mSquareDetailBaseFrame;
    
    public SquarePriseListAdapter(Activity context, SquareDetailBaseFrame mSquareDetailBaseFrame) {
        super(context);
        this.mSquareDetailBaseFrame = mSquareDetailBaseFrame;
    }
    
    @Override
    public int getCount() {
        int count = super.getCount();
        // The extra slot is the header, so an empty list still shows one row.
        return count+1;
    }
    
    @Override
    public Object getItem(int position) {
        Object item = null;
        // Position 0 maps to index -1 and returns null, and position 1 maps to index 0.
        int i = (int)getItemId(position);
        if (i >= 0 && i < mList.size()) {
            item = mList.get(i);
        }
        return item;
    }
    
    @Override
    public long getItemId(int position) {
        return position - 1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bulidItemView(position, convertView, parent);
    }
    
    private View bulidItemView(int position, View itemView, ViewGroup parent) {
        if (position == 0) {
            Object tag = (itemView != null ? itemView.getTag() : null);
            // A recycled view is reused only if its tag is a TopViewHolder; otherwise the header
            // layout is inflated again.
            if (itemView == null || (tag != null && !(tag instanceof TopViewHolder))) {
                itemView = null;
            } else if (tag == null) {
                itemView = null;
            }
            TopViewHolder mTopViewHolder = null;
            if (itemView == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.square_detail_basic_new_layout, null);
                mTopViewHolder = new TopViewHolder();
                mTopViewHolder.view = itemView;
                itemView.setTag(mTopViewHolder);
            } else {
                mTopViewHolder = (TopViewHolder) itemView.getTag();
            }
            if (mSquareDetailBaseFrame != null) {
                mSquareDetailBaseFrame.initDetail(mTopViewHolder.view);
            }
        } else {
            Object tag = (itemView != null ? itemView.getTag() : null);
            // A row needs a ViewHolder tag, so a recycled header view is discarded here.
            if (itemView == null || (tag != null && !(tag instanceof ViewHolder))) {
                itemView = null;
            } else if (tag == null) {
                itemView = null;
            }
            PriseUser comment = (PriseUser)getItem(position);
            ViewHolder holder = null;
            if (itemView == null || itemView.getTag() == null) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.prise_user_item, null);
                holder = new ViewHolder();
                
                holder.name = (TextView)itemView.findViewById(R.id.comment_item_name);
                holder.time = (TextView)itemView.findViewById(R.id.comment_item_time);
                holder.icon = (CircleNetworkImageView)itemView.findViewById(R.id.comment_item_icon);
                holder.icon.setDefaultImageResId(R.drawable.module_my_info);
                holder.icon.setErrorImageResId(R.drawable.module_my_info);
                holder.spaceView = itemView.findViewById(R.id.view_space);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            if (holder.spaceView != null) {
                holder.spaceView.setVisibility(View.VISIBLE);
                // Because of the header offset, the last user sits at position mList.size(); with
                // 3 users, position 3 hides its spacer and positions 1 and 2 show it.
                if (position == mList.size()) {
                    holder.spaceView.setVisibility(View.GONE);
                }
            }
            if (comment != null) {
                // The avatar is cleared first, and a null header URL keeps it cleared, so the
                // default image set at inflation applies.
                holder.icon.setImageUrl(null, RequestManager.getImageLoader());
                holder.name.setText(comment.getNickName());
                // An empty creation date leaves the time text from a recycled view; a non-numeric
                // one makes Long.valueOf throw.
                if (!StringUtils.isEmpty(comment.getCreateDate())) {
                    Date date = new Date(Long.valueOf(comment.getCreateDate()));
                    holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
                }
                if (comment.getHeaderUrl() != null) {
                    holder.icon.setImageUrl(URLManager.getRealUrl(comment.getHeaderUrl()), RequestManager.getImageLoader());
                } else {
                    holder.icon.setImageUrl(null, RequestManager.getImageLoader());
                }
            }
        }
        return itemView;
    }
    
    class TopViewHolder{
        public View view;
    }

    class ViewHolder{
        public CircleNetworkImageView icon;
        public TextView name;
        public TextView time;
        public View spaceView;
    }
}
