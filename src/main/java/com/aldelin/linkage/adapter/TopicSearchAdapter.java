/*
 * Binds TopicVo search results into item_search_topic: avatar, nickname, publish time, an optional
 * theme tag, a deletion overlay, and content in which userName occurrences are coloured. Clicks go
 * through a ClueSearchAdapter.OnItemClueChildViewClickListener kept in a static field, so the last
 * listener set by any instance serves all of them. It must be set before binding. The root view,
 * content and avatar are tagged with the TopicVo itself, while the theme tag stores the position
 * under R.id.position.
 */
package com.aldelin.linkage.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.keyboard.utils.EmoticonBuilderProvider;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.Topic;
import com.aldelin.linkage.api.entity.TopicVo;
import com.aldelin.linkage.util.TextPadder;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.linkage.widget.TextViewFixTouchConsume;
import com.aldelin.mobilelibrary.util.DateUtils;

import java.util.List;

/**
 * 搜索界面事件适配器
 */
public class TopicSearchAdapter extends
		SimpleBaseQuickAdapter<TopicVo> {

	/**
	 * Static, so it is shared by every TopicSearchAdapter instance rather than held per adapter.
	 */
	private static ClueSearchAdapter.OnItemClueChildViewClickListener mOnItemClueChildViewClickListener;
	/**
	 * Padding measured once against the first bound content view.
	 */
	private String themeHeader;
	private String userName;
	/**
	 * One builder is shared by all binds and cleared before each content string is assembled.
	 */
	private SpannableStringBuilder mSpanBuilder = new SpannableStringBuilder();

	public TopicSearchAdapter(List<TopicVo> data, String userName) {
		super(R.layout.item_search_topic, data);
		this.userName = userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	protected void convert(BaseViewHolder helper, TopicVo item) {
		View divider = helper.getView(R.id.divider);
		TextView theme = helper.getView(R.id.tag);
		View rootView = helper.getView(R.id.root_view);
		RemoteCircleImageView userHead = helper.getView(R.id.user_head);  //头像
		ImageView isV = helper.getView(R.id.v_icon);
		TextView title = helper.getView(R.id.title);
		TextView publishTime = helper.getView(R.id.publish_time);
		TextView content = helper.getView(R.id.content);
		View transparent = helper.getView(R.id.transparent); //为删除信息设置
		if(helper.getAdapterPosition()==0){
			divider.setVisibility(View.VISIBLE);
		}else{
			divider.setVisibility(View.GONE);
		}
		//数据处理
		if (themeHeader == null) {
			themeHeader = TextPadder.padToWidth(
					content,
					mContext.getResources().getDimensionPixelOffset(
							R.dimen.tag_theme_space));
		}
		Topic casualTalk=item.casualTalk;
		String strContent = casualTalk.contentText;

		if (TextUtils.isEmpty(casualTalk.themeContentName)) {
			theme.setVisibility(View.GONE);
		} else {
			theme.setVisibility(View.VISIBLE);
			theme.setText(casualTalk.themeContentName);
			theme.setTag(R.id.position,
					helper.getAdapterPosition());
			theme.setOnClickListener(mOnItemClueChildViewClickListener
					.onCluethemeClickListener());
			// The padding is prepended before highlighting, so the match search below runs over
			// the padded text.
			strContent = themeHeader + strContent;
		}

		//设置删除按钮显示与隐藏
		if (item.casualTalk.delState == 1) {
			transparent.setVisibility(View.VISIBLE);
			transparent.setOnClickListener(mOnItemClueChildViewClickListener
					.onClueTransparentClickListener());
		} else {
			transparent.setVisibility(View.GONE);
			transparent.setOnClickListener(null);
		}

		mSpanBuilder.clear();
		// Splits the content at each userName match and colours the match inside each piece. For
		// "hi Ann and Ann" with "Ann", it appends "hi Ann" with span 3..6, then " and Ann" with
		// span 5..8, then the empty tail.
		while (strContent.indexOf(userName) != -1) {
			SpannableStringBuilder builder = new SpannableStringBuilder(strContent.substring(0, strContent.indexOf(userName) + userName.length()));
			builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.btn_normal)), strContent.indexOf(userName), strContent.indexOf(userName) + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mSpanBuilder.append(builder);
			strContent = strContent.substring(strContent.indexOf(userName) + userName.length());
			}
		mSpanBuilder.append(strContent);

		EmoticonBuilderProvider.apply(this.mContext ,content , mSpanBuilder);
		content.setText(mSpanBuilder);

		content.setTag(item);

		// Content gets the movement method built by TextViewFixTouchConsume's factory.
		content.setMovementMethod(TextViewFixTouchConsume.MovementMethodFactory.create());

		rootView.setTag(item);
		rootView.setOnClickListener(mOnItemClueChildViewClickListener
				.onClueItemClickListener());
		title.setText(casualTalk.nickName);
		publishTime.setText(DateUtils.formatTimestamp(
				casualTalk.publishDate, "yyyy-MM-dd HH:mm"));

		//头像显示
		if (item.publishUserHeaderUrl != null) {
			userHead.setImageUri(item.publishUserHeaderUrl);
		} else {
			userHead.setImageResource(R.drawable.icon_default_user_head);
		}
		userHead.setOnClickListener(mOnItemClueChildViewClickListener
				.onClueuserClickListener());
		userHead.setTag(item);

	}




	/**
	 * Writes the static field, so the listener applies to every instance of this adapter.
	 */
	public void setmOnItemClueChildViewClickListener(ClueSearchAdapter.OnItemClueChildViewClickListener mOnItemClueChildViewClickListener) {
        TopicSearchAdapter.mOnItemClueChildViewClickListener = mOnItemClueChildViewClickListener;
    }


	/**
	 * Declares four suppliers under the same method names that convert calls on the clue listener.
	 */
	public interface TopicSearchClickListener {
		View.OnClickListener onClueItemClickListener();

		View.OnClickListener onCluethemeClickListener();

		View.OnClickListener onClueuserClickListener();

		View.OnClickListener onClueTransparentClickListener();
	}

}
