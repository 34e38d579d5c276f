/*
 * Shows a list of InformationVo posts in a ListView row layout and handles every tap on those
 * rows. getView inflates or reuses a row, fills its text, avatar, status badge, voice clip and up
 * to three thumbnails, then tags each clickable view with its position. The adapter is the single
 * click listener for all of them. onClick reads that tag into currentPosition, then either opens
 * another screen or sends a praise or follow request through OkHttpExecutor with an int tag. The
 * request result comes back to onResultAccept, which uses the same currentPosition to update the
 * item and refresh the list.
 */
package com.aldelin.linkage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.camera.photo.PhotoItem;
import com.aldelin.linkage.common.devices.camera.photo.ViewPagerDeleteActivity;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.view.module.squareandserice.SquareActivity;
import com.aldelin.linkage.view.module.squareandserice.SquareDetailNewActivity3;
import com.aldelin.linkage.voice.PlayVoiceBnt;
import com.aldelin.linkage.voice.VoiceManager;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.ArrayListAdapter;
import com.aldelin.mobile.library.view.widget.util.DimensionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the library ArrayListAdapter, which supplies mList and mContext, and is its own click
 * listener and HTTP callback, so tapped views and network replies all come back to this one
 * object.
 */
public class SquareListAdapter extends ArrayListAdapter<InformationVo>
        implements View.OnClickListener, HttpExecutor.Callback {

    /**
     * Mode string from the host screen: "square" turns on the status badge, "checkProgress" swaps
     * in the signed-in user's own avatar, and onClick forwards it as the "action" extra.
     */
    private String currentMode;

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips findViewById;
     * position is rewritten on every bind so a tap on the row itself can find its item.
     */
    public class ViewHolder {
        private int position;
        public TextView name;
        public TextView time;
        public TextView attentionBtn;
        public TextView content;
        public TextView reply;
        public TextView comment;
        public TextView praise;
        public LinearLayout ll_attach_file;
        public LinearLayout ll_attach_voice;
        public NetworkImageView[] images;
        public CircleNetworkImageView icon;
        public ImageView image;
        public PlayVoiceBnt mVoice;
        public View spaceView;
    }

    /**
     * Holds only the holder of the row bound most recently; each getView call reassigns it before
     * use.
     */
    ViewHolder holder = null;
    /**
     * Time of the last click that was accepted, used by onClick to drop taps that come too close
     * together.
     */
    private long lastClick = 0;
    private UserPreferences userPreferences;
    SquareActivity mSquareActivity;

    /**
     * The Activity is passed to the superclass as mContext and later starts screens;
     * squareActivity is used for the preferences and for the isMyPost check.
     */
    public SquareListAdapter(Activity context, SquareActivity squareActivity,
            String currentMode) {

        super(context);
        this.currentMode = currentMode;
        userPreferences = new UserPreferences(squareActivity);
        mSquareActivity = squareActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its views are looked up once; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.square_list_item_new, null);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.square_list_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.square_list_item_time);
            holder.attentionBtn = (TextView) convertView
                    .findViewById(R.id.btn_square_list_item_attention);
            holder.content = (TextView) convertView.findViewById(R.id.square_list_item_content);
            holder.reply = (TextView) convertView.findViewById(R.id.square_list_item_operate_reply);
            holder.comment = (TextView) convertView
                    .findViewById(R.id.square_list_item_operate_comment);
            holder.praise = (TextView) convertView
                    .findViewById(R.id.square_list_item_operate_praise);
            holder.ll_attach_file = (LinearLayout) convertView.findViewById(R.id.ll_attach_file);
            // Makes the thumbnail strip one third of the screen width tall, e.g. 1080 px wide
            // gives 360 px, so three square-ish images fit in a row.
            ViewGroup.LayoutParams params = holder.ll_attach_file.getLayoutParams();
            params.height = DimensionUtil.getScreenWidth() / 3;
            holder.ll_attach_file.setLayoutParams(params);
            holder.ll_attach_voice = (LinearLayout) convertView.findViewById(R.id.ll_attach_voice);
            holder.images = new NetworkImageView[3];
            holder.images[0] =
                    (NetworkImageView) convertView.findViewById(R.id.square_list_item_image_first);
            // A colour resource fills each thumbnail while it loads and when loading fails, so
            // recycled slots don't keep showing the last row's picture.
            holder.images[0].setDefaultImageResId(R.color.pic_default_bg);
            holder.images[0].setErrorImageResId(R.color.pic_default_bg);
            holder.images[1] =
                    (NetworkImageView) convertView.findViewById(R.id.square_list_item_image_second);
            holder.images[1].setDefaultImageResId(R.color.pic_default_bg);
            holder.images[1].setErrorImageResId(R.color.pic_default_bg);
            holder.images[2] =
                    (NetworkImageView) convertView.findViewById(R.id.square_list_item_image_third);
            holder.images[2].setDefaultImageResId(R.color.pic_default_bg);
            holder.images[2].setErrorImageResId(R.color.pic_default_bg);
            holder.icon = (CircleNetworkImageView) convertView
                    .findViewById(R.id.square_list_item_icon);
            holder.icon.setDefaultImageResId(R.drawable.module_my_info);
            holder.icon.setErrorImageResId(R.drawable.module_my_info);
            holder.mVoice = (PlayVoiceBnt) convertView.findViewById(R.id.abstract_voice);
            holder.spaceView = convertView.findViewById(R.id.view_space);
            holder.image = (ImageView) convertView.findViewById(R.id.layout_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset to VISIBLE first because a recycled view may have been the last row earlier; only
        // the final position hides the spacer.
        if (holder.spaceView != null) {
            holder.spaceView.setVisibility(View.VISIBLE);
            if (position == mList.size() - 1) {
                holder.spaceView.setVisibility(View.GONE);
            }
        }

        final InformationVo informationVo = mList.get(position);
        // Status codes 0 to 3 each choose a badge drawable and any other value hides the badge;
        // outside "square" mode the badge view is left as it is.
        if ("square".equals(currentMode)) {
            holder.image.setVisibility(View.VISIBLE);
            if (informationVo.getInformation().getState() == 0) {
                holder.image.setImageResource(R.drawable.newly_added);
            } else if (informationVo.getInformation().getState() == 1) {
                holder.image.setImageResource(R.drawable.acceptance);
            } else if (informationVo.getInformation().getState() == 2) {
                holder.image.setImageResource(R.drawable.closed);
            } else if (informationVo.getInformation().getState() == 3) {
                holder.image.setImageResource(R.drawable.handle);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }

        // Server avatar paths are turned into full URLs by URLManager; a null URL is still set so
        // a recycled row drops its old avatar.
        if (informationVo.getPublishUserHeaderUrl() != null) {
            holder.icon.setImageUrl(URLManager.getRealUrl(informationVo.getPublishUserHeaderUrl()),
                    RequestManager.getImageLoader());
        } else {
            holder.icon.setImageUrl(null, RequestManager.getImageLoader());
        }
        // In "checkProgress" mode the stored header URL of the signed-in user overrides the post's
        // avatar whenever it is not empty.
        if ("checkProgress".equals(currentMode)
                && !TextUtils.isEmpty(userPreferences.getUserHeaderUrl())) {
            holder.icon.setImageUrl(userPreferences.getUserHeaderUrl(),
                    RequestManager.getImageLoader());
        }
        holder.name.setText(informationVo.getInformation().getNickName());
        // publishDate is read as epoch milliseconds and shown in device local time, e.g. 0 shows
        // the 1970-01-01 epoch moment in the local zone; a non-numeric value makes Long.valueOf
        // throw NumberFormatException.
        Date date = new Date(Long.valueOf(informationVo.getInformation().getPublishDate()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.time.setText(format.format(date));
        // String concatenation turns a null content text into the word "null" instead of failing.
        holder.content.setText("" + informationVo.getInformation().getContentText());
        // On the user's own posts the follow button is hidden; otherwise any non-zero concernState
        // counts as followed.
        if (!mSquareActivity.isMyPost()) {
            changeAttentBtn(holder.attentionBtn,
                    informationVo.getConcernState().longValue() != 0L ? true : false);
        } else {
            if (holder.attentionBtn != null) {
                holder.attentionBtn.setVisibility(View.GONE);
            }
        }
        // A praiseState of 0 gets prise_press and any other value gets prise.
        if (informationVo.getPraiseState().longValue() == 0L) {
            holder.praise.setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.prise_press), null, null, null);
        } else {
            holder.praise.setCompoundDrawablesWithIntrinsicBounds(
                    mContext.getResources().getDrawable(R.drawable.prise), null, null, null);
        }
        holder.praise.setText(informationVo.getInformation().getPraiseNum().toString());
        holder.comment.setText(informationVo.getInformation().getCommentNum().toString());

        // 设置语音
        holder.ll_attach_voice.setVisibility(View.GONE);
        if (informationVo.getHasVoiceAttach()) {
            List<AttachFile> vList = informationVo.getVoiceAttachFiles();
            if (vList != null && vList.size() > 0) {
                AttachFile mAttachFile = vList.get(0);
                if (mAttachFile != null) {
                    VoiceManager.VoiceModel vm = mAttachFile.getVoiceModel();
                    holder.mVoice.setVoiceModel(vm);
                    holder.mVoice.setTag(vm);
                    holder.mVoice.changeSkin();
                    holder.ll_attach_voice.setVisibility(View.VISIBLE);
                }
            }
        }

        // Loads at most three image URLs, changing backslashes in the stored path to forward
        // slashes. Slots past the image count become INVISIBLE, not GONE, so the strip keeps its
        // layout; e.g. two images show slots 0 and 1 and blank slot 2.
        if (informationVo.getHasImgAttach()) {
            holder.ll_attach_file.setVisibility(View.VISIBLE);
            for (int i = 0; (i < informationVo.getImgAttachFiles().size() && i < 3); i++) {
                holder.images[i].setImageUrl(
                        informationVo.getImgAttachFiles().get(i).getPhysicsFullFileName()
                                .replace("\\", "/"),
                        RequestManager.getImageLoader());
            }
            for (int ii = 0; ii < 3; ii++) {
                if (ii < informationVo.getImgAttachFiles().size()) {
                    holder.images[ii].setVisibility(View.VISIBLE);
                } else {
                    holder.images[ii].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.ll_attach_file.setVisibility(View.GONE);
        }
        // Listeners and tags are set again on each bind because a recycled row now stands for a
        // different position.
        setOnClickAndTagToView(position, holder);
        holder.position = position;
        // The row view's tag is the ViewHolder, not an Integer, which is how onClick tells a
        // whole-row tap apart from a child-view tap.
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Unfollowed state shows the selector-1 background, a plus icon and the follow label; followed
     * state uses selector 2, no icon and the followed label.
     */
    private void changeAttentBtn(final TextView attentionBtn, final boolean bAttented) {
        if (attentionBtn != null) {
            if (!bAttented) {
                attentionBtn.setBackgroundResource(R.drawable.btn_attent_selector_1);
                attentionBtn.setText("  关注");

                Drawable mDrawable = mContext.getResources().getDrawable(R.drawable.attent_plus);
                attentionBtn.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);

                attentionBtn.setTextColor(mContext.getResources().getColor(R.color.btn_attent_text_1));
            } else {
                attentionBtn.setBackgroundResource(R.drawable.btn_attent_selector_2);
                attentionBtn.setText("已关注");
                attentionBtn.setCompoundDrawables(null, null, null, null);
                attentionBtn.setTextColor(mContext.getResources().getColor(R.color.btn_attent_text_2));
            }
        }

    }

    /**
     * Every thumbnail and action button gets this adapter as listener and the row position as an
     * Integer tag; onClick relies on that tag to find the item.
     */
    private void setOnClickAndTagToView(final int position, final ViewHolder holder) {
        for (int i = 0; i < holder.images.length; i++) {
            if (holder.images[i] != null) {
                holder.images[i].setOnClickListener(this);
                holder.images[i].setTag(position);
            }
        }

        holder.attentionBtn.setOnClickListener(this);
        holder.reply.setOnClickListener(this);
        holder.comment.setOnClickListener(this);
        holder.praise.setOnClickListener(this);

        holder.attentionBtn.setTag(position);
        holder.reply.setTag(position);
        holder.comment.setTag(position);
        holder.praise.setTag(position);
    }

    /**
     * Position of the item last clicked; onClick writes it and onResultAccept later reads it to
     * apply the server result.
     */
    private int currentPosition;

    @Override
    public void onClick(View v) {
        // Clicks within 1500 ms of the last accepted click only show a tip; lastClick moves only
        // on accepted clicks, e.g. accepted at 1000, rejected at 2000, accepted at 2600.
        if (System.currentTimeMillis() - lastClick <= 1500) {
            ActivityUtils.showTip(R.string.e_quickclick, false);
            return;
        }
        lastClick = System.currentTimeMillis();

        // Integer tags come from child views and ViewHolder tags from the row itself; with any
        // other tag currentPosition keeps its previous value.
        Object vtag = v.getTag();
        if (vtag instanceof Integer) {
            currentPosition = (Integer) vtag;
        } else if (vtag instanceof ViewHolder) {
            ViewHolder mmViewHolder = (ViewHolder) vtag;
            currentPosition = mmViewHolder.position;
        }
        HashMap<String, String> params = null;
        switch (v.getId()) {
        // Each thumbnail passes its slot index 0, 1 or 2 so the viewer opens on that picture.
        case R.id.square_list_item_image_first:
            gotoPics(currentPosition, 0);
            break;
        case R.id.square_list_item_image_second:
            gotoPics(currentPosition, 1);
            break;
        case R.id.square_list_item_image_third:
            gotoPics(currentPosition, 2);
            break;
        // Reply opens the detail screen with clicktype 0; comment and R.id.container share the
        // branch below with clicktype 1. Each branch does nothing unless the user is logged in.
        case R.id.square_list_item_operate_reply:
            if (MyApplication.instance().isLogin()) {
                InformationVo informationVo = mList.get(currentPosition);
                Intent intent = new Intent().setClass(mContext, SquareDetailNewActivity3.class);
                intent.putExtra("clicktype", 0);
                intent.putExtra("action", currentMode);
                intent.putExtra(SquareDetailNewActivity3.KEY_INTENT_INFORMATIONVO, informationVo);
                mContext.startActivity(intent);
            }
            break;
        case R.id.container:
        case R.id.square_list_item_operate_comment:
            if (MyApplication.instance().isLogin()) {
                InformationVo informationVo = mList.get(currentPosition);
                Intent intent = new Intent().setClass(mContext, SquareDetailNewActivity3.class);
                intent.putExtra("clicktype", 1);
                intent.putExtra("action", currentMode);
                intent.putExtra(SquareDetailNewActivity3.KEY_INTENT_INFORMATIONVO, informationVo);
                mContext.startActivity(intent);
            }
            break;
        case R.id.square_list_item_operate_praise:
            if (MyApplication.instance().isLogin()) {
                // A praise request is sent only while praiseState is 0; callback tag 0 sends the
                // reply to the praise branch of onResultAccept.
                if (mList.get(currentPosition).getPraiseState() == 0) {
                    params = new HashMap<String, String>();
                    params.put("informationId",
                            mList.get(currentPosition).getInformation().getId().toString());
                    params.put("praiseUserId", MyApplication.instance().getUserId_2());
                    OkHttpExecutor.getInstance().execRequest(
                            URLManager.getAction(R.string.action_praise), params,
                            Utils.getString(R.string.waiting), this, false, this, 0);
                } else {
                    ActivityUtils.showTip("你已点赞", false);
                }
            }
            break;
        case R.id.btn_square_list_item_attention:
            if (MyApplication.instance().isLogin()) {
                params = new HashMap<String, String>();
                params.put("informationId",
                        mList.get(currentPosition).getInformation().getId().toString());
                params.put("concernUserId", MyApplication.instance().getUserId_2());
                int actionId;
                int callbackTag;
                // Follow works as a toggle: concernState 0 sends an add request with tag 1, and
                // any other value sends a cancel request with tag 2.
                if (mList.get(currentPosition).getConcernState() == 0) {
                    actionId = R.string.action_add_concern;
                    callbackTag = 1;
                } else {
                    actionId = R.string.action_cancel_concern;
                    callbackTag = 2;
                }
                OkHttpExecutor.getInstance()
                        .execRequest(actionId, params, Utils.getString(R.string.waiting),
                                this, false, this, callbackTag);
            }
            break;
        }
    }

    /**
     * Builds the viewer list from the image attachments, leaving out those with attachType 1, and
     * opens it read-only at the given index with request code 0.
     */
    private void gotoPics(int position, int index) {
        InformationVo informationVo = mList.get(position);
        ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
        List<AttachFile> mAttachFiles = informationVo.getImgAttachFiles();
        for (AttachFile attach : mAttachFiles) {
            PhotoItem photoItem = new PhotoItem();
            if (attach.getAttachType() != 1) {
                photoItem.setPhotoPath(attach.getPhysicsFullFileName());
                photoList.add(photoItem);
            }
        }
        Intent intent = new Intent(mContext, ViewPagerDeleteActivity.class);
        intent.putExtra(ViewPagerDeleteActivity.FILES, photoList);
        intent.putExtra(ViewPagerDeleteActivity.CURRENT_INDEX, index);
        intent.putExtra(ViewPagerDeleteActivity.CANDELETE, false);
        mContext.startActivityForResult(intent, 0);
    }

    /**
     * tags[0] is the tag given to execRequest. A reply whose "success" is true updates the item at
     * currentPosition and redraws the list; a false flag changes nothing, and bad JSON only prints
     * a stack trace.
     */
    @Override
    public void onResultAccept(String response, int... tags) {
        switch (tags[0]) {
        case 0:
            try {
                if (new JSONObject(response).getBoolean("success")) {
                    // The praise count goes up by one on the device so the row refreshes without
                    // reloading the list from the server.
                    mList.get(currentPosition).setPraiseState(1L);
                    mList.get(currentPosition).getInformation()
                            .setPraiseNum(mList.get(currentPosition).getInformation()
                                    .getPraiseNum() + 1);
                    ActivityUtils.showTip("点赞成功", false);
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 1:
            try {
                if (new JSONObject(response).getBoolean("success")) {
                    mList.get(currentPosition).setConcernState(1L);
                    ActivityUtils.showTip("关注成功", false);
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case 2:
            try {
                if (new JSONObject(response).getBoolean("success")) {
                    // Tag 2 is the cancel reply, so the item goes back to not followed and the
                    // button redraws as the follow action.
                    mList.get(currentPosition).setConcernState(0L);
                    ActivityUtils.showTip("取消关注成功", false);
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void onErrorResponseAccept(String response, int... tags) {
        if (response != null) {
            ActivityUtils.showTip(response, false);
        }
    }

}
