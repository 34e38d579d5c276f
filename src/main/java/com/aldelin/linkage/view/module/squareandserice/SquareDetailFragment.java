/*
 * Shows one posted item in detail: the poster's header, text, follow and praise state, a grid of
 * voice and image attachments, and a paged list of comments fetched from the server. The item
 * travels in the fragment arguments so onCreate can rebuild it, and onCreateView then binds every
 * view from it. Follow and praise clicks send tagged requests whose answers come back through
 * onResultAccept, which updates the item and its views. Comment and reply clicks open a composer
 * for a result, and onActivityResult then raises the comment count and updates the list. The
 * comment list loaded by the adapter is kept in mComments, which the click and result handlers
 * index into.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.camera.photo.PhotoItem;
import com.aldelin.linkage.common.devices.camera.photo.ViewPagerDeleteActivity;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.view.module.InfoSquare.OfficialReply;
import com.aldelin.linkage.view.module.InfoSquare.PublishComment;
import com.aldelin.linkage.view.module.register.Login;
import com.aldelin.linkage.view.widget.adapter.AutoAdapter;
import com.aldelin.linkage.view.widget.audio.MedioManager;
import com.aldelin.linkage.view.widget.util.DimensionUtil;
import com.aldelin.mobile.library.entity.GridPage;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.BaseFragment;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadAdapter;
import com.aldelin.mobile.library.view.widget.autoloadlistview.AutoLoadListView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the HTTP callback for its own requests and as the click listener for the follow, reply,
 * comment and praise views; the int tag passed with each request picks the branch in
 * onResultAccept.
 */
public class SquareDetailFragment extends BaseFragment implements HttpExecutor.Callback,
		View.OnClickListener {
	private TextView name;
	private TextView time;
	private ImageView attention;
	private TextView content;
	private TextView tv_reply;
	private TextView tv_comment;
	private TextView tv_praise;
	private CircleNetworkImageView infoIcon;

	private AutoLoadListView<Comment> mCommentListView;
	private AutoLoadAdapter<Comment> mCommentAdapter;
	private AutoAdapter<AttachFile> mGridViewAdapter;
	private GridView attachFileGridview;
	private InformationVo informationVo;
	private UserPreferences userPreferences;
	/**
	 * Request code for the reply composer started from a comment row; the three constants after it
	 * are request tags that onResultAccept switches on.
	 */
	public static final int KEY_REQUEST_REPLY = 1;
	public static final int KEY_PRAISE = 2;
	public static final int KEY_ADD_ATTENTION = 3;
	public static final int KEY_CANCEL_ATTENTION = 4;

	// 评论列表
	private List<Comment> mComments;
	/**
	 * Holds voice attachments first, then images; the image viewer index in
	 * mAttachFileItemClickListener relies on this order.
	 */
	private List<AttachFile> mAttachFiles;
	public static final int TAG_GET_COMMENT_LIST = 0;
	/**
	 * Time in milliseconds of the last accepted click, used by onClick to drop taps that come too
	 * quickly.
	 */
	private long lastClick;

	private ImageView icon;

	private static final String ARG_INFORMATION_VO = "informationVo";

	/**
	 * For the system, which recreates the fragment after a rotation or a process restore; the
	 * item comes back from the arguments in onCreate.
	 */
	public SquareDetailFragment() {
	}

	/**
	 * Expects a non-null item. Storing it as a Serializable argument lets onCreate rebuild the
	 * same state when the system recreates the fragment through the no-argument constructor.
	 */
	public SquareDetailFragment(InformationVo informationVo) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(ARG_INFORMATION_VO, informationVo);
		setArguments(arguments);
		this.informationVo = informationVo;
		mAttachFiles = new ArrayList<AttachFile>();
		if (this.informationVo.getHasVoiceAttach()) {
			mAttachFiles.addAll(informationVo.getVoiceAttachFiles());
		}
		if (this.informationVo.getHasImgAttach()) {
			mAttachFiles.addAll(informationVo.getImgAttachFiles());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the no-argument path reaches onCreate with a null item; a fragment built with an
		// item skips the rebuild.
		if (informationVo == null) {
			// Recreated by the system: the attachment list is built as the constructor builds it.
			SquareDetailFragment restored = new SquareDetailFragment(
					(InformationVo) getArguments().getSerializable(ARG_INFORMATION_VO));
			informationVo = restored.informationVo;
			mAttachFiles = restored.mAttachFiles;
		}
		// Needed by isLogin and the click handlers for the current user id.
		userPreferences = new UserPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before setValueToView and initAdapter, since both use the views it
		// finds and the comment adapter is built around mCommentListView.
		View view = inflater.inflate(R.layout.square_detail_layout, null);
		initView(view);
		setValueToView();
		mCommentAdapter = initAdapter();
		mCommentListView.setAdapter(mCommentAdapter);
		mGridViewAdapter = initGridViewAdapter();
		attachFileGridview.setAdapter(mGridViewAdapter);

		return view;
	}

	private AutoAdapter<AttachFile> initGridViewAdapter() {
		AutoAdapter<AttachFile> mGridViewAdapter = new AutoAdapter<AttachFile>(
				getActivity(), R.layout.square_attach_file_item_layout,
				mAttachFiles) {

			@Override
			public void buildView(com.aldelin.linkage.view.widget.adapter.ViewHolder holder, AttachFile attachFile) {
				// Each cell is made square at the width computed from the grid's columns and
				// spacing.
				RelativeLayout itemLayout = (RelativeLayout) holder
						.findViewById(R.id.item_layout);
				int width = calculateItemWidth();
				setItemLayoutWidth(itemLayout, width);
				View voiceAnimView = holder.findViewById(R.id.record_anim);
				NetworkImageView photo = (NetworkImageView) holder
						.findViewById(R.id.photo);
				// Type 1 marks a voice clip, shown with the static voice icon until played. Any
				// other type is treated as an image, and only a path starting with "http" is
				// loaded over the network; other paths leave the image view as it was.
				if (Long.valueOf(attachFile.getAttachType()) == 1) {
					voiceAnimView.setVisibility(View.VISIBLE);
					voiceAnimView.setBackgroundResource(R.drawable.voice_h);
				} else {
					voiceAnimView.setVisibility(View.GONE);
					String filePath = attachFile.getPhysicsFullFileName();
					if (filePath.startsWith("http")) {
						photo.setImageUrl(filePath,
								RequestManager.getImageLoader());
					}
				}
			}
		};
		return mGridViewAdapter;
	}

	private AdapterView.OnItemClickListener mCommentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The list view's id is used as the index into mComments, which is only set once the
			// adapter has finished a load. A comment written by the current user (user ids
			// compared as strings) gets a tip instead of the reply composer.
			if (mComments.get((int) id).getCommentUserId().toString()
					.equals(userPreferences.getUserId())) {
				ActivityUtils.showTip("您不能回复自己", false);
			} else {
				gotoCommentActivity((int) id);
			}
		}
	};

	private AdapterView.OnItemClickListener mAttachFileItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			AttachFile attachFile = mAttachFiles.get(position);
			// Images open in the full-screen viewer, while voice clips play in place.
			if (attachFile.getAttachType() != 1) {
				int recordFileCount = 0;
				ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
				// Builds the viewer's list from images only, counting the voice clips that are
				// skipped.
				for (AttachFile attach : mAttachFiles) {
					PhotoItem photoItem = new PhotoItem();
					if (attach.getAttachType() != 1) {
						photoItem.setPhotoPath(attach.getPhysicsFullFileName());
						photoList.add(photoItem);
					} else {
						recordFileCount++;
					}
				}
				Intent intent = new Intent(getActivity(),
						ViewPagerDeleteActivity.class);
				intent.putExtra(ViewPagerDeleteActivity.FILES, photoList);
				// Because voice clips come first in mAttachFiles, subtracting all of them turns
				// the grid position into an image index. Example: with 2 voice clips and 3 images,
				// a tap at position 3 gives 3 - 2 = 1, the second image.
				intent.putExtra(ViewPagerDeleteActivity.CURRENT_INDEX, position - recordFileCount);
				// The viewer is opened read-only, with deleting turned off.
				intent.putExtra(ViewPagerDeleteActivity.CANDELETE, false);
				startActivityForResult(intent, 0);
			} else {
				playSound(view, attachFile.getPhysicsFullFileName());
			}

		}
	};

	private void initView(View view) {
		name = (TextView) view.findViewById(R.id.square_list_item_name);
		time = (TextView) view.findViewById(R.id.square_list_item_time);
		attention = (ImageView) view.findViewById(R.id.square_list_item_attention);
		attention.setOnClickListener(this);
		content = (TextView) view.findViewById(R.id.square_list_item_content);
		tv_reply = (TextView) view.findViewById(R.id.square_list_item_operate_reply);
		tv_comment = (TextView) view
				.findViewById(R.id.square_list_item_operate_comment);
		tv_comment.setOnClickListener(this);
		tv_praise = (TextView) view
				.findViewById(R.id.square_list_item_operate_praise);
		mCommentListView = (AutoLoadListView<Comment>) view
				.findViewById(R.id.square_detail_comment_list);
		mCommentListView.setOnItemClickListener(mCommentItemClickListener);
		attachFileGridview = (GridView) view
				.findViewById(R.id.attachfile_gridview);
		attachFileGridview.setOnItemClickListener(mAttachFileItemClickListener);
		tv_praise.setOnClickListener(this);
		tv_reply.setOnClickListener(this);
		infoIcon = (CircleNetworkImageView) view.findViewById(R.id.square_list_item_icon);

		// A header path is resolved to a full URL through URLManager; without one the default
		// avatar is shown.
		if (informationVo.getPublishUserHeaderUrl() != null) {
			infoIcon.setImageUrl(
					URLManager
							.getRealUrl(informationVo.getPublishUserHeaderUrl()),
					RequestManager.getImageLoader());
		} else {
			infoIcon.setDefaultImageResId(R.drawable.module_my_info);
		}
	}

	private void setValueToView() {
		name.setText(informationVo.getInformation().getNickName());
		// The publish date arrives as epoch milliseconds in string form; a non-numeric value makes
		// Long.valueOf throw.
		Date date = new Date(Long.valueOf(informationVo.getInformation()
				.getPublishDate()));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		time.setText(sdf.format(date));
		content.setText(informationVo.getInformation().getContentText());
		// A concern state of 0 means not followed, and any other value shows the followed icon.
		// The praise state below works the same way.
		if (informationVo.getConcernState() == 0) {
			attention.setImageResource(R.drawable.attention);
		} else {
			attention.setImageResource(R.drawable.attentioned);
		}
		if (informationVo.getPraiseState() == 0) {
			tv_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.prise), null, null, null);
		} else {
			tv_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.prise_press), null, null, null);
		}
		// The leading spaces keep the count apart from the icon drawn to its left.
		tv_praise.setText("  "
				+ informationVo.getInformation().getPraiseNum().toString());
		tv_comment.setText("  "
				+ informationVo.getInformation().getCommentNum().toString());
	}

	private AutoLoadAdapter<Comment> initAdapter() {
		AutoLoadAdapter<Comment> adapter = new AutoLoadAdapter<Comment>(
				mCommentListView) {

			@Override
			public View buildView(List<Comment> dataSource, int position,
					View view, ViewGroup parent) {
				return bulidItemView(dataSource, position, view, parent);
			}

			@Override
			public GridPage<Comment> getNextPage(int page) {
				// An empty page is returned when the server reports no success or the body is not
				// JSON.
				GridPage<Comment> data = new GridPage<Comment>();
				HashMap<String, String> maps = new HashMap<String, String>();
				// Asks for the given page of this item's comments, newest first by id.
				maps.put("page", new StringBuilder(String.valueOf(page))
						.toString());
				maps.put("sidx", "id");
				maps.put("sord", "desc");
				maps.put("informationId", informationVo.getInformation()
						.getId().toString());
				// access returns the response body as a string, and that string is parsed right
				// away, so this call waits for the server.
				String result = OkHttpComment
						.Instance()
						.access(URLManager
								.getAction(R.string.action_get_comment_list),
								maps, SquareDetailFragment.this);
				try {
					JSONObject object;
					object = new JSONObject(result);
					// A false "success" opens the login screen and leaves the page empty.
					if (object.getBoolean("success")) {
						String gridPage = object.getJSONObject("module")
								.toString();

						// The page is read from the "module" object; Gson parses its date strings
						// as yyyy-MM-dd.
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd").create();
						data = gson.fromJson(
								gridPage,
								new TypeToken<GridPage<Comment>>() {
								}.getType());
					} else {
						SquareDetailFragment.this.startActivity(
								new Intent(getActivity(), Login.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is shown to the user as it stands.
					if (result != null) {
						ActivityUtils.showTip(result, false);
					}
				}
				return data;
			}

			@Override
			public void onExecuteCompletely(List<Comment> dataSet) {
				super.onExecuteCompletely(dataSet);
				// Keeps the list the adapter delivers so that row clicks and onActivityResult use
				// the rows that are on screen.
				mComments = dataSet;
			}

		};
		return adapter;

	}

	private View bulidItemView(List<Comment> dataSource, int position,
			View view, ViewGroup parent) {
		Comment comment = dataSource.get(position);
		ViewHolder holder = null;
		// Recycled rows reuse the ViewHolder stored in their tag instead of looking the views up
		// again.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.comment_item_name);
			holder.time = (TextView) view.findViewById(R.id.comment_item_time);
			holder.reply = (TextView) view.findViewById(R.id.comment_item_reply);
			holder.icon = (CircleNetworkImageView) view.findViewById(R.id.comment_item_icon);
			holder.icon.setDefaultImageResId(R.drawable.module_my_info);
			holder.icon.setErrorImageResId(R.drawable.module_my_info);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Comment type 0 is a plain comment dated by its comment date. Other types are replies,
		// dated by the reply date and prefixed with a blue @name of the user replied to.
		if (comment.getCommentType().longValue() == 0) {
			// Clears any image left from a recycled row before the new avatar loads.
			holder.icon.setImageUrl(null, RequestManager.getImageLoader());
			holder.name.setText(comment.getCommentNickName());
			Date date = new Date(Long.valueOf(comment.getCommentDate()));
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(date));
			holder.reply.setText(Html.fromHtml(comment.getContentText()));
			if (comment.getCommentHeaderUrl() != null) {
				holder.icon.setImageUrl(URLManager.getRealUrl(comment
						.getCommentHeaderUrl()),
						RequestManager.getImageLoader());
			} else {
				holder.icon.setImageUrl(null, RequestManager.getImageLoader());
			}
		} else {
			// Html.fromHtml renders the font tag, so the replied-to name appears in colour ahead
			// of the text.
			String content = "回复<font color=\"#004EC5\"> @"
					+ comment.getReplyNickName() + "</font>："
					+ comment.getContentText();
			holder.name.setText(comment.getCommentNickName());
			Date date = new Date(Long.valueOf(comment.getReplyDate()));
			holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(date));
			holder.reply.setText(Html.fromHtml(content));
			holder.icon.setDefaultImageResId(R.drawable.module_my_info);
			if (comment.getCommentHeaderUrl() != null) {
				holder.icon.setImageUrl(URLManager.getRealUrl(comment.getCommentHeaderUrl()),
						RequestManager.getImageLoader());
			}
		}
		return view;
	}

	/**
	 * The attachment cell whose animation is running, shared with the playback callbacks.
	 */
	private View voiceAnimView;

	private void playSound(View view, String filePath) {

		// Stops the previous cell's animation by putting back the static icon before a new clip
		// starts.
		if (voiceAnimView != null) {
			voiceAnimView.setBackgroundResource(R.drawable.voice_h);
			voiceAnimView = null;
		}
		voiceAnimView = view.findViewById(R.id.record_anim);
		voiceAnimView.setVisibility(View.VISIBLE);
		voiceAnimView.setBackgroundResource(R.drawable.player_record_anim);
		// The cast holds only while player_record_anim is an animation drawable.
		AnimationDrawable animBackground = (AnimationDrawable) voiceAnimView
				.getBackground();
		animBackground.start();

		// Both callbacks read voiceAnimView when they run, so they reset whichever cell is current
		// at that moment.
		MedioManager.playSound(getActivity(), filePath,
				new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						voiceAnimView.setBackgroundResource(R.drawable.voice_h);
					}
				}, new MedioManager.OnFailListener() {

					@Override
					public void onFail() {
						voiceAnimView.setBackgroundResource(R.drawable.voice_h);
					}
				});
	}

	private void gotoCommentActivity(int position) {
		Intent intent = new Intent().setClass(getActivity(),
				PublishComment.class);
		intent.putExtra("informationId", informationVo.getInformation().getId()
				.toString());
		// Comment type 1 together with replyUserId marks the post as a reply to the tapped
		// comment's author.
		intent.putExtra("comment_type", 1);
		intent.putExtra("replyUserId",
				mComments.get(position).getCommentUserId().toString());
		startActivityForResult(intent, KEY_REQUEST_REPLY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity mActivity = getActivity();
		// Results are used only when the composer finished with RESULT_OK and returned data.
		if (resultCode == Activity.RESULT_OK && null != data) {
			switch (requestCode) {
			case KEY_REQUEST_REPLY:
				boolean result = data.getBooleanExtra("result", false);
				Comment comment = (Comment) data
						.getSerializableExtra("comment");
				if (result && null != comment) {
					// The new reply goes to the front, matching the list's newest-first order
					// ("sord" = "desc"). The comment count then goes up by one.
					mComments.add(0, comment);
					informationVo.getInformation().setCommentNum(
							informationVo.getInformation().getCommentNum() + 1);
					tv_comment.setText("  "
							+ informationVo.getInformation().getCommentNum()
									.toString());
					mCommentAdapter.notifyDataSetChanged();
				}
				break;
			// Request code 6 comes from the comment button in onClick. The count rises only on a
			// true "result", and the whole list is then reloaded from the server rather than
			// patched.
			case 6:
				if (data.getBooleanExtra("result", false)) {
					informationVo.getInformation().setCommentNum(
							informationVo.getInformation().getCommentNum() + 1);
				}

				tv_comment.setText(informationVo.getInformation().getCommentNum()
						.toString());

				mCommentAdapter.resetAdapterAndRefresh();

				break;
			default:
				break;
			}
		}
	}

	class ViewHolder {
		public TextView name;
		public TextView time;
		public TextView reply;
		public CircleNetworkImageView icon;
	}

	/**
	 * Width and height both take the given width, making the cell square.
	 */
	protected void setItemLayoutWidth(RelativeLayout itemLayout, int width) {
		ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
		params.width = width;
		params.height = width;
		itemLayout.setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	private int calculateItemWidth() {
		// Example: a 1080-pixel screen with 4 columns and 10-pixel spacing has 3 gaps totalling 30
		// pixels, so each cell is (1080 - 30) / 4 = 262 pixels after integer division.
		int paddingTotal = attachFileGridview.getHorizontalSpacing()
				* (attachFileGridview.getNumColumns() - 1);

		int itemWidth = (DimensionUtil.getScreenWidth() - paddingTotal)
				/ attachFileGridview.getNumColumns();
		return itemWidth;
	}
	@Override
	public void onResultAccept(String response, int... tags) {
		// The first tag is the one passed with execRequest in onClick. Each branch changes state
		// only when the response reports success, and a JSON error is only logged.
		switch (tags[0]) {
		case KEY_PRAISE:
			try {
				JSONObject data = new JSONObject(response);
				boolean suc = data.getBoolean("success");
				if (suc) {
					// Praise goes one way: the state becomes 1 and the count rises by one locally,
					// with no fresh read from the server.
					informationVo.setPraiseState(1L);
					informationVo.getInformation().setPraiseNum(
							informationVo.getInformation().getPraiseNum() + 1);
					tv_praise.setCompoundDrawablesWithIntrinsicBounds(
							getResources()
									.getDrawable(R.drawable.prise_press),
							null, null, null);
					ActivityUtils.showTip("点赞成功", false);
					tv_praise.setText("  "
							+ informationVo.getInformation().getPraiseNum());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case KEY_ADD_ATTENTION:
			try {
				JSONObject data = new JSONObject(response);
				if (data.getBoolean("success")) {
					informationVo.setConcernState(1L);
					ActivityUtils.showTip("关注成功", false);
					attention.setImageResource(R.drawable.attentioned);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case KEY_CANCEL_ATTENTION:
			try {
				JSONObject data = new JSONObject(response);
				if (data.getBoolean("success")) {
					informationVo.setConcernState(0L);
					ActivityUtils.showTip("取消关注成功", false);
					attention.setImageResource(R.drawable.attention);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onErrorResponseAccept(String response, int... tags) {
		// The error text, when present, is shown as a tip.
		if (response != null) {
			ActivityUtils.showTip(response, false);
		}
	}

	@Override
	public void onPause() {
		// Releasing in both onPause and onDestroy stops playback whenever the screen leaves the
		// foreground.
		MedioManager.release();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MedioManager.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		// Example: a tap at 1000 ms followed by one at 2200 ms is 1200 ms apart, so the second is
		// rejected. lastClick is not moved by a rejected tap, so a tap at 2600 ms goes through.
		if (System.currentTimeMillis() - lastClick <= 1500) {
			ActivityUtils.showTip(R.string.e_quickclick, false);
			return;
		}
		lastClick = System.currentTimeMillis();
		switch (arg0.getId()) {
		case R.id.square_list_item_attention:
			if (isLogin()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("informationId", informationVo.getInformation()
						.getId().toString());
				params.put("concernUserId", userPreferences.getUserId()
						.toString());
				int action;
				int tag;
				// The request and tag follow the current concern state, so one button both follows
				// and unfollows.
				if (informationVo.getConcernState()==0) {
					action = R.string.action_add_concern;
					tag = KEY_ADD_ATTENTION;
				} else {
					action = R.string.action_cancel_concern;
					tag = KEY_CANCEL_ATTENTION;
				}
				OkHttpExecutor.getInstance().execRequest(action, params,
						Utils.getString(R.string.waiting), this, false, this,
						tag);
			}
			break;
		case R.id.square_list_item_operate_reply:
			if (isLogin()) {
				Intent i = new Intent(getActivity(), OfficialReply.class);
				// The whole item is passed under the "informationId" key, and the screen is not
				// started for a result.
				i.putExtra("informationId", informationVo);
				startActivity(i);
			}
			break;
		case R.id.square_list_item_operate_comment:
			// Unlike the other buttons, commenting has no login check here; request code 6 is
			// handled in onActivityResult.
			Intent intent = new Intent().setClass(getActivity(),
					PublishComment.class);
			intent.putExtra("informationId", informationVo.getInformation()
					.getId().toString());
			startActivityForResult(intent, 6);
			break;
		case R.id.square_list_item_operate_praise:
			if (isLogin()) {
				// A praise request is sent only when the item is not yet praised; otherwise a tip
				// says so.
				if (informationVo.getPraiseState()==0) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("informationId", informationVo.getInformation()
							.getId().toString());
					params.put("praiseUserId", userPreferences.getUserId()
							.toString());
					OkHttpExecutor
							.getInstance()
							.execRequest(
									URLManager
											.getAction(R.string.action_praise),
									params, Utils.getString(R.string.waiting),
									this, false, this, KEY_PRAISE);
				} else {
					ActivityUtils.showTip("你已点赞", false);
				}
			}
			break;
		}
	}

	private boolean isLogin() {
		// A missing or empty user id counts as logged out: a tip is shown, the login screen opens
		// and the action is dropped.
		if (TextUtils.isEmpty(userPreferences.getUserId())) {
			ActivityUtils.showTip("请先登录", false);
			startActivity(
					new Intent(getActivity(), Login.class));
			return false;
		}
		return true;

	}
}
