/*
 * Fills list rows for InnerStepVo items; each row shows the step description, its creation time,
 * an optional opinion bubble and up to three attachment thumbnails. Rows are reused through a
 * ViewHolder stored in the view tag, and each bind tags the three thumbnails with the row
 * position. A thumbnail click reads that position back in onClick, maps the view id to slot 0, 1
 * or 2, and calls gotoPics, which turns the item's attachments into PhotoItem entries.
 */
package com.aldelin.linkage.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.InnerStepVo;
import com.aldelin.linkage.api.entity.PhotoItem;
import com.aldelin.linkage.api.entity.StepAttachFiles;
import com.aldelin.linkage.widget.ArrayListAdapter;
import com.aldelin.linkage.widget.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InnerStepListAdapter extends ArrayListAdapter<InnerStepVo> implements View.OnClickListener {

    /**
     * Holds the holder of the row bound most recently; it is replaced on every getView call and is
     * not tied to one row.
     */
    private ViewHolder holder = null;

    public InnerStepListAdapter(Activity context) {
        super(context);

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return bulidItemView(position, convertView, parent);
    }

    /**
     * Returns the bound row for position. Visibility and most text are set on each bind because a
     * reused view keeps whatever the previous item left in it.
     */
    private View bulidItemView(int position, View view, ViewGroup parent) {

        InnerStepVo data = mList.get(position);

        if (view == null || view.getTag() == null) {
            // Inflated with no parent, so the inflater does not apply the root layout parameters
            // from the XML.
            view = LayoutInflater.from(mContext).inflate(R.layout.official_close_item_layout_new,
                    null);
            // 1. 根据被复用的view.getTag()为空来实例化ViewHolder对象；
            // 2. 创建的时候，将view中的sub-view放入holder
            holder = new ViewHolder();
            holder.tv_progress = (TextView) view.findViewById(R.id.tv_progress);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.layout_bubble = (LinearLayout) view.findViewById(R.id.layout_bubble);
            holder.tv_bubble = (TextView) view.findViewById(R.id.tv_bubble);
            holder.ll_attach_file = (LinearLayout) view.findViewById(R.id.ll_attach_file);
            holder.m_line = view.findViewById(R.id.m_line);
            holder.image1 = (RemoteImageView) view
                    .findViewById(R.id.square_list_item_image_first);
            holder.image2 = (RemoteImageView) view
                    .findViewById(R.id.square_list_item_image_second);
            holder.image3 = (RemoteImageView) view.findViewById(R.id.square_list_item_image_third);
            holder.image1.setOnClickListener(this);
            holder.image2.setOnClickListener(this);
            holder.image3.setOnClickListener(this);
            // The list order matches attachment order, so images.get(i) shows attachment i.
            holder.images.add(holder.image1);
            holder.images.add(holder.image2);
            holder.images.add(holder.image3);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position tag is set on every bind, so clicks on a recycled row open the pictures of
        // the position the row currently shows.
        holder.image1.setTag(position);
        holder.image2.setTag(position);
        holder.image3.setTag(position);

        holder.tv_progress.setText(data.innerStep.description);
        holder.tv_progress.setTextColor(mContext.getResources().getColor(R.color.blue));
        // createDate is epoch milliseconds. When it is not set (0), the time from the recycled row
        // stays on screen.
        if (data.innerStep.createDate > 0) {
            holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
                    data.innerStep.createDate)));
        }

        // The bubble is shown only when opinionSwit is 1 and there is opinion text.
        if (data.innerStep.opinionSwit == 1 && !TextUtils.isEmpty(data.innerStep.opinion)) {
            holder.layout_bubble.setVisibility(View.VISIBLE);
            holder.tv_bubble.setText(data.innerStep.opinion);
        } else {
            holder.layout_bubble.setVisibility(View.GONE);
        }

        List<StepAttachFiles> attachs = data.stepAttachFiles;
        // A null or empty attachment list hides both the divider line and the attachment area.
        if (attachs == null || attachs.size() == 0) {
            holder.m_line.setVisibility(View.GONE);
            holder.ll_attach_file.setVisibility(View.GONE);
        } else {
            holder.ll_attach_file.setVisibility(View.VISIBLE);
            holder.m_line.setVisibility(View.VISIBLE);
            // Each of the three slots is filled from the attachment at the same index. With two
            // attachments, slots 0 and 1 show thumbnails and slot 2 becomes INVISIBLE, which keeps
            // its space in the row unlike GONE. Attachments past the third are not shown.
            for (int i = 0; i < holder.images.size(); i++) {
                int size = attachs.size();
                RemoteImageView image = holder.images.get(i);
                if (i < size) {
                    StepAttachFiles attach = attachs.get(i);
                    image.setVisibility(View.VISIBLE);
                    image.setImageUri(attach.thumbnailImgUrl);
                } else {
                    image.setVisibility(View.INVISIBLE);
                }
            }
        }

        return view;
    }

    /**
     * Caches the row's sub-views so that reuse skips findViewById; one instance is created per
     * inflated row and stored in its tag.
     */
    static class ViewHolder {
        public TextView tv_progress;
        public TextView tv_time;
        public LinearLayout layout_bubble;
        public TextView tv_bubble;
        public LinearLayout ll_attach_file;
        public RemoteImageView image1;
        public RemoteImageView image2;
        public RemoteImageView image3;
        View m_line;
        public ArrayList<RemoteImageView> images = new ArrayList<RemoteImageView>();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stays -1 unless the clicked view carries an Integer tag, which each bind sets on all
        // three thumbnails.
        int position = -1;
        Object obj = v.getTag();
        if (obj instanceof Integer) {
            position = (Integer)obj;
        }
        // The view id decides the slot: the first, second and third thumbnails map to 0, 1 and 2.
        switch (id) {
            case R.id.square_list_item_image_first:
                gotoPics(position, 0);
                break;
            case R.id.square_list_item_image_second:
                gotoPics(position, 1);
                break;
            case R.id.square_list_item_image_third:
                gotoPics(position, 2);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a PhotoItem for every attachment of the item at position, in list order, using each
     * attachment's full physical file name as the photo path.
     */
    private void gotoPics(int position, int index) {
        InnerStepVo innerStep = mList.get(position);

        ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
        List<StepAttachFiles> mAttachFiles = innerStep.stepAttachFiles;
        for (StepAttachFiles attach : mAttachFiles) {
            PhotoItem photoItem = new PhotoItem();
            photoItem.photoPath = attach.physicsFullFileName;
            photoList.add(photoItem);
        }
    }

}
