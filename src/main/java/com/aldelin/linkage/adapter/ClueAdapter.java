package com.aldelin.linkage.adapter;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.Information;
import com.aldelin.linkage.api.entity.InformationVo;
import com.aldelin.linkage.media.AudioPlayer;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for clue items. At most one voice attachment plays at a time across all rows; the
 * player and the row showing it are held in remoteSoundPlayer and mPlayerHolder.
 */
public class ClueAdapter extends SimpleBaseQuickAdapter<InformationVo> {

    public Class<?> mClazz;
    private int listType;

    private String themeHeader, hotHeader, hotThemeHeader;

    private final Handler mHandler = new Handler();

    /**
     * Reschedules itself to run just after the next whole second of playback. Example: at position
     * 2300 ms the next run is 1000 - 300 = 700 ms later, at 3000 ms. While nothing plays
     * setProgress returns 0, so it repeats every 1000 ms until removed.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            mHandler.postDelayed(mProgressChecker, 1000 - (pos % 1000));
        }
    };

    /**
     * Posted from the player callbacks so that release runs on the handler's thread rather than
     * the player's callback thread.
     */
    private final Runnable mReleasePlayer = new Runnable() {
        @Override
        public void run() {
            releasePlayer();
        }
    };

    /**
     * Safe to call repeatedly. It cancels the progress ticks first so no tick touches a
     * half-released player, then resets the playing row's UI, then frees the player.
     */
    public void releasePlayer() {
        mHandler.removeCallbacks(mProgressChecker);
        if (mPlayerHolder != null) {
            // The row's time label goes back to the full duration. remoteSoundPlayer is not
            // checked for null here, so mPlayerHolder must only be non-null while a player exists.
            mPlayerHolder.setText(R.id.record_time, DateFormatUtil.formatDuration(remoteSoundPlayer.getDuration()));
            mPlayerHolder.setProgress(R.id.record_progressbar, 0);
            mPlayerHolder.setImageResource(R.id.record_sound_play, R.drawable.record_sound_play);
            mPlayerHolder = null;
        }
        if (remoteSoundPlayer != null) {
            remoteSoundPlayer.stop();
            remoteSoundPlayer.release();
            remoteSoundPlayer = null;
        }
    }

    // Updates the playing item and returns the current playback position
    private int setProgress() {
        // Returns 0 when nothing is playing. The progress bar value stays at 0 when duration is
        // not yet known (0 or less), which avoids a division by zero.
        int p = 0;
        if (mPlayerHolder != null && remoteSoundPlayer != null) {
            mPlayerHolder.setImageResource(R.id.record_sound_play, R.drawable.record_sound_playing);
            int currentPosition = remoteSoundPlayer.getCurrentPosition();
            int duration = remoteSoundPlayer.getDuration();
            if (duration > 0) {
                if (currentPosition >= duration) {
                    p = 100;
                } else {
                    // Example: 1500 ms of 6000 ms gives 25.
                    p = currentPosition * 100 / duration;
                }
            }
            // Shows the remaining time, not the elapsed time.
            mPlayerHolder.setText(R.id.record_time, DateFormatUtil.formatDuration(duration - currentPosition));
            mPlayerHolder.setProgress(R.id.record_progressbar, p);
            // The return value is the raw position in ms, not the percent, because the progress
            // checker aligns its next tick with it.
            p = currentPosition;
        }
        return p;
    }

    public ClueAdapter(List<InformationVo> list, int listType, Class<?> clazz) {
        super(R.layout.item_clue, list);
        this.listType = listType;
        mClazz = clazz;
    }

    /**
     * Binds one clue row. Every branch sets visibility and listeners both ways because recycled
     * holders keep state from earlier items.
     */
    @Override
    protected void convert(BaseViewHolder helper, InformationVo vo) {
        Information information = vo.information;

        View floorView = helper.getView(R.id.floor_view);
        View operationLL = helper.getView(R.id.operation_ll);
        View addressRl = helper.getView(R.id.address_rl);
        // Rows in the data center list show the address row instead of the operation buttons. The
        // host is told by name, so the adapter builds without the data centre's fragment.
        if (!"com.aldelin.linkage.ui.fragment.DataCenterClueFragment".equals(mClazz.getName())) {
            operationLL.setVisibility(View.VISIBLE);
            addressRl.setVisibility(View.GONE);
        }else{
            operationLL.setVisibility(View.GONE);
            addressRl.setVisibility(View.VISIBLE);
        }

        TextView address = helper.getView(R.id.address);
        if (vo.orgName != null) {
            // Strips the "->" separators from the organisation path.
            address.setText(vo.orgName.replaceAll("->", ""));
        } else {
            address.setText("");
        }
        ImageView tagImage = helper.getView(R.id.tag_image);
        // Privacy wins over not-public when both apply.
        if (information.userShowState == 1) {  //个人信息隐私
            tagImage.setVisibility(View.VISIBLE);
            tagImage.setImageResource(R.drawable.tag_privacy);
        } else if (information.showState == 0) {  //是否公开 0 不公开
            tagImage.setVisibility(View.VISIBLE);
            tagImage.setImageResource(R.drawable.tag_not_public);
        } else {
            tagImage.setVisibility(View.GONE);
        }

        View divider = helper.getView(R.id.divider);
        View transparent = helper.getView(R.id.transparent);
        RemoteCircleImageView userHead = helper.getView(R.id.user_head);
        ImageView certified = helper.getView(R.id.v_icon);
        TextView title = helper.getView(R.id.title);
        TextView content = helper.getView(R.id.content);
        TextView tagHot = helper.getView(R.id.tag_hot);
        tagHot.getPaint().setFakeBoldText(true);
        TextView tag = helper.getView(R.id.tag);
        tag.getPaint().setFakeBoldText(true);
        TextView publishTime = helper.getView(R.id.publish_time);
        TextView status = helper.getView(R.id.status);
        ImageView statusBg = helper.getView(R.id.status_bg);
        TextView officialComment = helper.getView(R.id.official_comment);
        TextView comment = helper.getView(R.id.comment_num);
        TextView praise = helper.getView(R.id.praise_num);
        View operationButton = helper.getView(R.id.operation_button);

        View recordSource = helper.getView(R.id.record_source);
        NineGridView nineGridView = helper.getView(R.id.nineGrid);

        ImageView recordSoundPlay = helper.getView(R.id.record_sound_play);
        ProgressBar recordProgressbar = helper.getView(R.id.record_progressbar);

        TextView recordTime = helper.getView(R.id.record_time);

        TextView fromAddress = helper.getView(R.id.from_address);
        int position = helper.getAdapterPosition();
        // Only the first row shows the top divider.
        divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Deleted items get an overlay that takes over clicks.
        if (vo.information.delState == 1) {
            transparent.setVisibility(View.VISIBLE);
            transparent.setOnClickListener(mOnItemChildViewClickListener.onTransparentClickListener());
        } else {
            transparent.setVisibility(View.GONE);
            transparent.setOnClickListener(null);
        }
        // Child views carry the adapter position as their tag so the shared listeners can find the
        // item.
        transparent.setTag(position);
        title.setText(information.nickName);
        // The padding strings are measured once against the content view's paint and reused for
        // every row. They reserve room on the first line for the hot and/or theme tag badges that
        // overlay the text.
        if (themeHeader == null) {
            Resources resources = mContext.getResources();
            themeHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_theme_space));
            hotHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_hot_space));
            hotThemeHeader = TextPadder.padToWidth(content, resources.getDimensionPixelOffset(R.dimen.tag_hot_theme_space));
        }
        // The hot badge appears at 100 views or more, and the content prefix must use the same
        // threshold so the space matches the badge.
        tagHot.setVisibility(information.views >= 100 ? View.VISIBLE : View.GONE);
        String prefix = information.views >= 100 ? hotHeader : "";
        if (TextUtils.isEmpty(vo.themeContentName)) {
            tag.setVisibility(View.GONE);
            content.setText(prefix + information.contentText);
        } else {
            tag.setVisibility(View.VISIBLE);
            tag.setText(vo.themeContentName);
            tag.setTag(position);
            tag.setOnClickListener(mOnItemChildViewClickListener.onThemeClickListener());
            String prefix2 = information.views >= 100 ? hotThemeHeader : themeHeader;
            content.setText(prefix2 + information.contentText);
        }

        publishTime.setText(DateFormatUtil.formatDateTimeMinute(information.reSubmitDate));
        statusBg.setImageResource(Information.getStateBGRes(information.state, information.reSubmit));
        status.setTextColor(ActivityCompat.getColor(mContext,
                Information.getStateColorRes(information.state, information.reSubmit)));
        status.setText(Information.getStateStringRes(information.state, information.reSubmit));
        officialComment.setText(mContext.getString(R.string.offical_reply_num, information.stepNum));
        comment.setText(String.valueOf(information.commentNum));
        praise.setText(String.valueOf(information.praiseNum));
        if (vo.praiseState == 0) {
            praise.setSelected(false);
        } else {
            praise.setSelected(true);
        }
        if (information.stepNum <= 0) {
            officialComment.setSelected(false);
        } else {
            officialComment.setSelected(true);
        }
        floorView.setTag(position);
        floorView.setOnClickListener(mOnItemChildViewClickListener.onItemClickListener());
        content.setTag(position);
        content.setOnClickListener(mOnItemChildViewClickListener.onItemClickListener());
        officialComment.setTag(position);
        officialComment.setOnClickListener(mOnItemChildViewClickListener.onItemClickListener());
        operationButton.setTag(position);
        operationButton.setOnClickListener(mOnItemChildViewClickListener.onOperationClickListener());
        praise.setTag(position);
        praise.setOnClickListener(mOnItemChildViewClickListener.onPraiseClickListener());
        comment.setTag(position);
        comment.setOnClickListener(mOnItemChildViewClickListener.onCommentClickListener());
        if (vo.publishUserHeaderUrl != null){
            userHead.setImageUri(vo.publishUserHeaderUrl);
        }else{
            userHead.setImageResource(R.drawable.icon_default_user_head);
        }
        if (vo.certifiedType> 0){
            certified.setVisibility(View.VISIBLE);
        }else{
            certified.setVisibility(View.GONE);
        }
        // In list type 2 the badge follows the logged-in user's certification instead of the
        // item's, overriding the check above.
        if(listType== 2){
            if (App.getApplication().getCurrentUser().getCertifiedType()>0){
                certified.setVisibility(View.VISIBLE);
            }else{
                certified.setVisibility(View.GONE);
            }
        }
        if (information.infoSource == 2) {
            fromAddress.setVisibility(View.VISIBLE);
            fromAddress.setText(R.string.from_zhengwu);
        } else if (information.infoSource == 3) {
            fromAddress.setVisibility(View.VISIBLE);
            fromAddress.setText(R.string.from_aishang);
        } else {
            fromAddress.setVisibility(View.GONE);
        }

        ArrayList<NineGridImageInfo> infos = new ArrayList<>();
        List<AttachFile> imgAttachFiles = vo.imgAttachFiles;
        if (imgAttachFiles != null) {
            for (AttachFile attachFile : imgAttachFiles) {
                NineGridImageInfo info = new NineGridImageInfo();
                info.setThumbnailUrl(attachFile.thumbnailImgUrl);
                info.setOriginalUrl(attachFile.physicsFullFileName);
                infos.add(info);
            }
        }
        // A new image adapter is built on every bind. When there are no image attachments it gets
        // an empty list.
        nineGridView.setAdapter(new ImagePreviewAdapter(mContext, infos));

        // Only the first voice attachment is shown.
        if (vo.voiceAttachFiles != null && vo.voiceAttachFiles.size() > 0) {
            AttachFile file = vo.voiceAttachFiles.get(0);
            recordSource.setVisibility(View.VISIBLE);
            recordTime.setText(file.whenLong);
            recordProgressbar.setProgress(0);
            recordSoundPlay.setImageResource(R.drawable.record_sound_play);
            // The file and the holder ride on the button's tags so the single shared onVoiceClick
            // can start the right file in the right row.
            recordSoundPlay.setTag(file);
            recordSoundPlay.setTag(R.id.position, helper);
            recordSoundPlay.setOnClickListener(onVoiceClick);
        } else {
            recordSource.setVisibility(View.GONE);
        }
        userHead.setOnClickListener(mOnItemChildViewClickListener.userClickListener());
        userHead.setTag(position);
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        // Playback stops when its row scrolls off, because the holder may then be rebound to
        // another item.
        if (mPlayerHolder == holder) {
            releasePlayer();
        }
    }

    /**
     * Tapping the file that is already playing stops it. Tapping any other file switches playback
     * to it.
     */
    private View.OnClickListener onVoiceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AttachFile info = (AttachFile) v.getTag();
            if (remoteSoundPlayer == null
                    || !remoteSoundPlayer.getPath().equals(info.physicsFullFileName)) {
                playVoice(info, (BaseViewHolder) v.getTag(R.id.position));
            } else {
                releasePlayer();
            }
        }
    };

    private AudioPlayer remoteSoundPlayer;
    private BaseViewHolder mPlayerHolder;

    /**
     * Any current playback is released before a new one starts. mPlayerHolder is set before play()
     * so the first progress tick finds it.
     */
    private void playVoice(AttachFile info, BaseViewHolder viewHolder) {
        releasePlayer();
        remoteSoundPlayer = new AudioPlayer(info.physicsFullFileName);
        remoteSoundPlayer.setListener(new AudioPlayer.PlayListener() {
            @Override
            public void onPrepared(String filePath, String videoPath) {
                // Progress ticks start shortly after preparation.
                mHandler.postDelayed(mProgressChecker, 100);
            }

            @Override
            public void onFinish(String videoPath) {
                mHandler.post(mReleasePlayer);
            }

            @Override
            public void onFail(String videoPath) {
                mHandler.post(mReleasePlayer);
            }
        });
        mPlayerHolder = viewHolder;
        remoteSoundPlayer.play();
    }

    private OnItemChildViewClickListener mOnItemChildViewClickListener;

    public void setOnItemChildViewClickListener(OnItemChildViewClickListener listener) {
        this.mOnItemChildViewClickListener = listener;
    }

    //自定义子view接口
    public interface OnItemChildViewClickListener {
        View.OnClickListener onTransparentClickListener();

        View.OnClickListener onThemeClickListener();

        View.OnClickListener onCommentClickListener();

        View.OnClickListener onPraiseClickListener();

        View.OnClickListener onOperationClickListener();

        View.OnClickListener onItemClickListener();

        View.OnClickListener userClickListener();

    }

}
