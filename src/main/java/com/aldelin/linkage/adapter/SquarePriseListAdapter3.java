/*
 * Lists the users who praised an item, with no header row. Positions map directly to mList, and
 * each row shows an avatar, a nickname and the praise date as "yyyy-MM-dd HH:mm:ss". The spacer is
 * hidden on the last row.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.PriseUser;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.ArrayListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SquarePriseListAdapter3 extends ArrayListAdapter<PriseUser> {
    
    public SquarePriseListAdapter3(Activity context) {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bulidItemView(position, convertView, parent);
    }
    
    private View bulidItemView(int position, View itemView, ViewGroup parent) {
        // There is no header offset, so a position outside mList makes get throw.
        PriseUser comment = (PriseUser)mList.get(position);
        ViewHolder holder = null;
        // All rows use one layout, so any recycled view that has a tag is reused as is.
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
            // The last index is mList.size()-1; with 3 users, index 2 hides the spacer.
            if (position == mList.size()-1) {
                holder.spaceView.setVisibility(View.GONE);
            }
        }
        if (comment != null) {
            // The avatar is cleared before the new URL is set; a null header URL keeps it cleared,
            // so the default image applies.
            holder.icon.setImageUrl(null, RequestManager.getImageLoader());
            holder.name.setText(comment.getNickName());
            // An empty praise date leaves the time text of a recycled view in place.
            if (!StringUtils.isEmpty(comment.getPraiseDate())) {
                Date date = new Date(Long.valueOf(comment.getPraiseDate()));
                holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            }
            if (comment.getHeaderUrl() != null) {
                holder.icon.setImageUrl(URLManager.getRealUrl(comment.getHeaderUrl()), RequestManager.getImageLoader());
            } else {
                holder.icon.setImageUrl(null, RequestManager.getImageLoader());
            }
        }
        return itemView;
    }

    class ViewHolder{
        public CircleNetworkImageView icon;
        public TextView name;
        public TextView time;
        public View spaceView;
    }
}
