/*
 * Shows the signed-in user's level screen: avatar, nickname, current level, the gap to the next
 * level and a beat percentage, all read from the inherited user object. It then fetches the public
 * grade list asynchronously and shows it twice, as a level/requirement list and as a horizontal
 * strip of level badges. Both adapters and the click-through extra share the one mlist reference,
 * which is an empty list until the fetch succeeds. Tapping the level area passes that list to
 * LevelIntroduceActivity.
 */
package com.aldelin.linkage.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.Grade;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.GradeListResponse;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.CollectionUtils;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.AutoHeightListView;
import com.aldelin.linkage.widget.RemoteCircleImageView;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyLevelActivity extends ActionBarActivity {
	private TextView mLevelTv, mNicknameTv, mLevelLeftTv, mlevelRightTv;
	private RelativeLayout mRlevel;
	private RemoteCircleImageView img_head;
	private AutoHeightListView mAutoListView;
	private List<Grade> mlist = new ArrayList<Grade>();
	private LevelItemAdapter adapter;
	/**
	 * Set in updateUserView to the user's grade plus one, before showText formats it into the
	 * "next level" text.
	 */
	private int grade = 0;// 下一等级
	private RecyclerView recyclerview;
	private ConvenienceItemsAdapters adapters;
	private View apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_level);
		setTitle(R.string.my_grade);
		recyclerview = (RecyclerView) findViewById(R.id.id_recyclerview);
		// The constructor takes span count first and orientation second, so this gives one span
		// laid out horizontally.
		recyclerview.setLayoutManager(new StaggeredGridLayoutManager(
				StaggeredGridLayoutManager.VERTICAL,
				StaggeredGridLayoutManager.HORIZONTAL));
		img_head = (RemoteCircleImageView) findViewById(R.id.img_head);
		mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
		mLevelTv = (TextView) findViewById(R.id.tv_level);
		mLevelLeftTv = (TextView) findViewById(R.id.tv_level_left);
		mlevelRightTv = (TextView) findViewById(R.id.tv_level_right);
		mRlevel = (RelativeLayout) findViewById(R.id.rl_level);
		mAutoListView = (AutoHeightListView) findViewById(R.id.lv_level);
		apply = findViewById(R.id.ll_level);
		// User fields are shown at once; the grade list fills in later from the network callback.
		updateUserView();
		initModel();
		mRlevel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyLevelActivity.this,
						LevelIntroduceActivity.class);
				// Before the fetch succeeds this is the initial empty ArrayList.
				intent.putExtra("mlist", (Serializable) mlist);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills the header from user data; if there is no nickname, the last four characters of the
	 * mobile are shown instead.
	 */
	private void updateUserView() {
		if (TextUtils.isEmpty(user.getHeaderUrl())) {
			img_head.setImageResource(R.drawable.icon_default_user_head);
		} else {
			img_head.setImageUri(user.getHeaderUrl());
		}
		if (TextUtils.isEmpty(user.getNickName())) {
			String mobile = user.getMobile();
			mNicknameTv.setText(
					String.format(getString(R.string.format_display_mobile),
							mobile.substring(mobile.length() - 4)));
		} else {
			mNicknameTv.setText(user.getNickName());
		}
		grade = user.getGrade() + 1;// 当前等级+1
		mLevelTv.setText("LV" + user.getGrade());
		// showText must run first: for a gap of "0" the next line overwrites the left text it set
		// with the "highest" label.
		showText();
		if ("0".equals(user.getGapNum())) {
			mLevelLeftTv.setText(R.string.the_highest);
		}
	}

	/**
	 * Colours only the number inside each formatted sentence, with fixed offsets into the string
	 * resources.
	 */
	private void showText() {
		ForegroundColorSpan ecolor = new ForegroundColorSpan(
				this.getResources().getColor(R.color.levelnum));
		if (!StringUtils.isEmpty(user.getGapNum())) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					getString(R.string.level_grade, user.getGapNum(), grade));
			// The span starts at index 1, so a gap of "250" colours characters 1 to 3 (end 4 is
			// exclusive).
			ssb.setSpan(ecolor, 1, user.getGapNum().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mLevelLeftTv.setText(ssb);
		}
		if (!StringUtils.isEmpty(user.getBeatPercentage())) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					getString(R.string.level_nums, user.getBeatPercentage()));
			// The span starts at index 2 and reaches one past the number, so "85" colours
			// characters 2 to 4, the number plus the character after it.
			ssb.setSpan(ecolor, 2, user.getBeatPercentage().length() + 2 + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mlevelRightTv.setText(ssb);
		}

	}

	/**
	 * Fetches the grade list and builds both adapters from the one result; results that arrive
	 * after finishing, or that report failure, are dropped.
	 */
	private void initModel() {
		ApiClient.findPublicGrade(MyLevelActivity.this,
				new GatewayCallback<GradeListResponse>() {

					@Override
					public void onSuccess(GradeListResponse result) {
						if (isFinishing()) {
							return;
						}
						if (!result.isSuccess()) {
							return;
						}
						// Replaces the field, so the click listener sends the fetched list from
						// now on.
						mlist = result.response.getModule();
						if (mlist == null) {
							mlist = new ArrayList<Grade>();
						}
						adapter = new LevelItemAdapter(MyLevelActivity.this,
								mlist, R.layout.activity_my_level_item);
						// Sets the same list the constructor already received.
						adapter.setGrades(mlist);
						mAutoListView.setAdapter(adapter);
						adapters = new ConvenienceItemsAdapters(
								MyLevelActivity.this, mlist);
						recyclerview.setAdapter(adapters);
						// Hides the level section when the fetched list is empty.
						if (CollectionUtils.isEmpty(mlist)) {
							apply.setVisibility(View.GONE);
						} else {
							apply.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onError(RequestError error) {
						// With no connection a fixed network message is shown instead of the
						// error's own message.
						if (!NetworkUtils.isNetworkAvailable(MyLevelActivity.this)) {
							ToastUtil.showToast(MyLevelActivity.this,
									R.string.errcode_network_unavailable);
							return;
						} else {
							ToastUtil.showToast(MyLevelActivity.this,
									error.getMessage());
						}
					}
				});
	}

	/**
	 * Lists each grade as "LV" plus its level, next to its gradeDemand value, reusing row views
	 * through LevelItemHolder.
	 */
	class LevelItemAdapter extends BaseAdapter {
		Context context;
		List<Grade> grades;
		private int layoutId;

		public void setGrades(List<Grade> grades) {
			this.grades = grades;
		}

		public LevelItemAdapter(Context context, List<Grade> grades,
								int layoutId) {
			this.context = context;
			this.grades = grades;
			this.layoutId = layoutId;
		}

		@Override
		public int getCount() {
			return grades.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Grade; getView reads the list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LevelItemHolder holder = null;
			if (view == null) {
				holder = new LevelItemHolder();
				// Inflated without a parent, so the item layout's own root layout parameters are
				// not applied.
				view = LayoutInflater.from(context).inflate(layoutId, null);
				holder.levelText = (TextView) view.findViewById(R.id.tv_level);
				holder.levelNumText = (TextView) view
						.findViewById(R.id.tv_level_num);
				view.setTag(holder);
			} else {
				holder = (LevelItemHolder) view.getTag();
			}
			Grade grade = grades.get(position);
			// Null entries leave the recycled row showing its earlier text.
			if (grade != null) {
				holder.levelText.setText("LV" + grade.grade);
				holder.levelNumText.setText("" + grade.gradeDemand);
			}
			return view;
		}
	}

	public final class LevelItemHolder {
		public TextView levelText;
		public TextView levelNumText;
	}

	/**
	 * Draws one badge per grade and restyles the badges near the user's grade.
	 */
	public class ConvenienceItemsAdapters extends
			RecyclerView.Adapter<GradeViewHolder> {
		private LayoutInflater mInflater;
		private List<Grade> mlist;

		public ConvenienceItemsAdapters(Context context, List<Grade> datas) {
			mInflater = LayoutInflater.from(context);
			mlist = datas;
		}

		@Override
		public GradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			GradeViewHolder holder = new GradeViewHolder(mInflater.inflate(
					R.layout.my_level_grade, parent, false));
			return holder;
		}

		@Override
		public void onBindViewHolder(GradeViewHolder holder, int position) {
			// Each bind first restores the defaults captured when the holder was created, since a
			// recycled holder may still carry another position's highlight.
			Grade grade = mlist.get(position);
			holder.dicImage.setVisibility(holder.dicVisibility);
			holder.dicImage.setBackgroundDrawable(holder.dicBackground);
			holder.gradeText.setBackgroundDrawable(holder.gradeBackground);
			holder.gradeText.setTextColor(holder.gradeColors);
			holder.gradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					holder.gradeSize);
			if (grade != null) {
				holder.gradeText.setText("LV" + grade.grade);
			}
			// The first badge hides its icon.
			if (position == 0) {
				holder.dicImage.setVisibility(View.GONE);// 头部处理
			}
			// List positions are compared with the user's grade number; with grade 2, position 2
			// gets the red dot and white text, positions 1 and 3 get the third text colour, and
			// position 3 also gets the grey icon.
			if (position == user.getGrade()) {
				holder.gradeText.setBackgroundResource(R.drawable.dot_red);
				holder.gradeText.setTextColor(getResources().getColor(
						R.color.white));
				// This overload uses scaled pixels, while the reset above uses raw pixels.
				holder.gradeText.setTextSize(13);
				holder.dicImage.setBackgroundResource(R.drawable.dic_grey);
			}
			if (position == (user.getGrade() - 1)
					&& (user.getGrade() - 1) >= 0) {
				holder.gradeText.setTextColor(getResources().getColor(
						R.color.text_color_third));
				holder.gradeText.setTextSize(13);
			}
			if (position == (user.getGrade() + 1)) {
				holder.gradeText.setTextColor(getResources().getColor(
						R.color.text_color_third));
				holder.gradeText.setTextSize(13);
				holder.dicImage.setBackgroundResource(R.drawable.dic_grey);
			}
		}

		@Override
		public int getItemCount() {
			return mlist.size();
		}

	}

	/**
	 * Keeps each badge's layout-defined look so onBindViewHolder can undo per-position styling.
	 */
	class GradeViewHolder extends RecyclerView.ViewHolder {
		private TextView gradeText;// 等级
		private ImageView dicImage;// 小图标
		private Drawable gradeBackground;
		private ColorStateList gradeColors;
		private float gradeSize;
		private Drawable dicBackground;
		private int dicVisibility;

		public GradeViewHolder(View v) {
			super(v);
			gradeText = (TextView) v.findViewById(R.id.tv_my_grade);
			dicImage = (ImageView) v.findViewById(R.id.iv_my_dic);
			gradeBackground = gradeText.getBackground();
			gradeColors = gradeText.getTextColors();
			gradeSize = gradeText.getTextSize();
			dicBackground = dicImage.getBackground();
			dicVisibility = dicImage.getVisibility();
		}
	}
}
