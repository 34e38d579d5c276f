/*
 * Binds TopicVo posts into item_topic rows. A row has the author's avatar and verified icon, a
 * pinned badge, a theme tag with padded content, the publish time, comment and praise counts, and
 * a nine-grid of image attachments. listType is fixed at construction: the pinned badge needs it
 * to be 1, and when it is 2 the verified icon follows the current app user instead of the post.
 * Clicks go to a TopicClickListener that must be set before binding, and the clickable views carry
 * the adapter position as their tag.
 */
package com.aldelin.linkage.adapter;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.Topic;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.util.DateFormatUtil;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends
		SimpleBaseQuickAdapter<TopicVo> {

	private TopicClickListener mOnItemChildViewClickListener;
	/**
	 * convert tests only the values 1 and 2. Any other value hides the pinned badge and keeps the
	 * post's own certification.
	 */
	private int listType;
	/**
	 * Measured once against the first bound content view, then reused for every row.
	 */
	private String themeHeader;

	public TopicAdapter(List<TopicVo> data, int listType) {
		super(R.layout.item_topic, data);
		this.listType = listType;
	}

	@Override
	protected void convert(BaseViewHolder helper, TopicVo item) {
		// A new builder is created per row, so spans from one post do not carry into the next.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.clear();

		View ivStick = helper.getView(R.id.iv_stick);
		View rootView = helper.getView(R.id.root_view);						//信息项
		View divider = helper.getView(R.id.divider);						//分割线
		View transparent = helper.getView(R.id.transparent);				//删除信息透明控件
		RemoteCircleImageView userHead = helper.getView(R.id.user_head);	//头像
		ImageView isV = helper.getView(R.id.v_icon);						//是否为认证图标

		TextView title = helper.getView(R.id.title);						//姓名
		TextView content = helper.getView(R.id.content);					//内容
		TextView theme = helper.getView(R.id.tag);							//主题
		theme.getPaint().setFakeBoldText(true);
		TextView publishTime = helper.getView(R.id.publish_time);			//时间
		TextView commentNum = helper.getView(R.id.comment_num);				//评论数
		TextView praiseNum = helper.getView(R.id.praise_num);				//点赞数
		View operationButton = helper.getView(R.id.operation_button);		//更多操作
		NineGridView mNineGridView = helper.getView(R.id.nineGrid);			/*图片区域*/

		// Read once so that every tag set below refers to the same position.
		final int position = helper.getAdapterPosition();

		divider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		// Posts with delState 1 show an overlay with its own click listener. Otherwise the
		// listener is removed, so a reused view does not keep one from an earlier post.
		if (item.casualTalk.delState == 1) {
			transparent.setVisibility(View.VISIBLE);
			transparent.setOnClickListener(mOnItemChildViewClickListener
					.onTransparentClickListener());
		} else {
			transparent.setVisibility(View.GONE);
			transparent.setOnClickListener(null);
		}
		transparent.setTag(position);

		rootView.setTag(position);
		rootView.setOnClickListener(mOnItemChildViewClickListener
				.onItemClickListener());

		operationButton.setTag(position);
		operationButton
				.setOnClickListener(mOnItemChildViewClickListener
						.onOperationClickListener());                //其他具体功能的点击监听

		final Topic casualTalk = item.casualTalk;
		// The badge needs topState to be exactly "1" and listType 1. An empty or any other
		// topState hides it.
		if (StringUtils.isEmpty(casualTalk.topState)) {
			ivStick.setVisibility(View.GONE);
		} else if (casualTalk.topState.equals("1") && listType == 1) {//当在列表中（listType为1）时，拥有置顶属性，显示置顶标签
			ivStick.setVisibility(View.VISIBLE);
		} else {
			ivStick.setVisibility(View.GONE);
		}


		title.setText(casualTalk.nickName);

		if (themeHeader == null) {
			themeHeader = TextPadder.padToWidth(
					content,
					mContext.getResources().getDimensionPixelOffset(
							R.dimen.tag_theme_space));
		}

		if (TextUtils.isEmpty(casualTalk.themeContentName)) {
			theme.setVisibility(View.GONE);
		} else {
			theme.setVisibility(View.VISIBLE);
			theme.setText(casualTalk.themeContentName);
			theme.setTag(position);
			theme.setOnClickListener(mOnItemChildViewClickListener
					.onThemeClickListener());
			// Padding is prepended only when the theme tag is shown, so the text starts after the
			// tag.
			builder.append(themeHeader);
		}

		builder.append(casualTalk.contentText);

		EmoticonBuilderProvider.apply(this.mContext ,content ,builder);
		content.setText(builder);

		publishTime.setText((DateFormatUtil
				.formatDateTimeMinute(casualTalk.publishDate)));

		commentNum.setText(String.valueOf(casualTalk.commentNum));
		praiseNum.setText(String.valueOf(casualTalk.praiseNum));
		// praiseState 0 leaves the praise count unselected, and any other value marks it selected.
		if (item.praiseState == 0) {
			praiseNum.setSelected(false);
		} else {
			praiseNum.setSelected(true);
		}

		praiseNum.setTag(position);
		praiseNum.setOnClickListener(mOnItemChildViewClickListener
				.onPraiseClickListener());				//点赞操作监听

		if (item.publishUserHeaderUrl != null) {
			userHead.setImageUri(item.publishUserHeaderUrl);
		} else {
			userHead.setImageResource(R.drawable.icon_default_user_head);
		}

		// V图标显示
		if (item.certifiedType > 0) {
			isV.setVisibility(View.VISIBLE);
		} else {
			isV.setVisibility(View.GONE);
		}

		// In listType 2 this overrides the decision above, using the current user's certification
		// instead of item.certifiedType.
		if(listType == 2){
			if (App.getApplication().getCurrentUser().getCertifiedType()> 0) {
				isV.setVisibility(View.VISIBLE);
			} else {
				isV.setVisibility(View.GONE);
			}
		}


		//九宫格（图片相关）
		ArrayList<NineGridImageInfo> imagesUrl = new ArrayList<>();

		// Each attachment's thumbnail URL and full file name become one grid entry, and a null
		// list yields an empty grid. A new ImagePreviewAdapter is set on every bind.
		List<AttachFile> imgAttachFiles = item.imgAttachFiles;
		if(imgAttachFiles != null){
			for (AttachFile attachFile:imgAttachFiles){
				NineGridImageInfo nineGridImageInfo = new NineGridImageInfo();
				nineGridImageInfo.setThumbnailUrl(attachFile.thumbnailImgUrl);
				nineGridImageInfo.setPhysicsFullFileName(attachFile.physicsFullFileName);
				imagesUrl.add(nineGridImageInfo);
			}
		}
		mNineGridView.setAdapter(new ImagePreviewAdapter(mContext , imagesUrl));

		userHead.setOnClickListener(mOnItemChildViewClickListener.userClickListener());
		userHead.setTag(position);
	}


	public void setOnItemChildViewClickListener(
			TopicClickListener onItemChildViewClickListener) {
		this.mOnItemChildViewClickListener = onItemChildViewClickListener;

	}


	/**
	 * Six listener suppliers, one for each clickable part of a row. convert calls them while
	 * binding.
	 */
	public interface TopicClickListener {
		View.OnClickListener onItemClickListener();

		View.OnClickListener onThemeClickListener();

		View.OnClickListener onPraiseClickListener();

		View.OnClickListener userClickListener();

		View.OnClickListener onOperationClickListener();

		View.OnClickListener onTransparentClickListener();
	}


}
