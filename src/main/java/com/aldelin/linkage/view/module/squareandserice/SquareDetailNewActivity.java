/*
 * Shows one square post in detail: the author's avatar, name, publish time, text, follow and
 * praise state, the counts, and a grid of voice and image attachments. Below that sit three tabs
 * (official reply, comments, praise). The post either arrives as a serialized InformationVo extra
 * and is bound at once, or is fetched by id through OkHttpExecutor, whose callback parses the JSON
 * "module" with Gson and then binds it. initView must run before initData, because bindView
 * refills the attachment list that the grid adapter already wraps. Tapping an image opens a
 * read-only pager over the images; tapping a voice file plays it and animates that cell until
 * playback ends or fails.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.camera.photo.PhotoItem;
import com.aldelin.linkage.common.devices.camera.photo.ViewPagerDeleteActivity;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.fragment.ui.IndicatorFragmentActivity;
import com.aldelin.linkage.view.widget.adapter.AutoAdapter;
import com.aldelin.linkage.view.widget.adapter.ViewHolder;
import com.aldelin.linkage.view.widget.audio.MedioManager;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.linkage.view.widget.util.DimensionUtil;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.GlobalVariable;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.CircleNetworkImageView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息广场详情
 * 
 */
public class SquareDetailNewActivity extends IndicatorFragmentActivity implements HttpExecutor.Callback, View.OnClickListener {
	/**
	 * Intent extra with the post id as a long; it is read only when no InformationVo extra is
	 * present.
	 */
	public static final String KEY_INFO_ID = "information_id";
	/**
	 * Intent extra with a serialized InformationVo; when it is present, no network request is
	 * made.
	 */
	public static final String KEY_INTENT_INFORMATIONVO = "intent_informationVo";
	public static final int KEY_ADD_ATTENTION = 3;
	public static final int KEY_CANCEL_ATTENTION = 4;
	public static final int TAG_GET_COMMENT_LIST = 0;
	private ImageView attention;
	private ImageView icon;
	private InformationVo informationVo;
	private TextView name;
	private TextView time;
	private TextView content;
	private TextView tv_reply;
	private TextView tv_comment;
	private TextView tv_praise;
	private CircleNetworkImageView infoIcon;

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// Each TabInfo pairs a tab index with either a title or a "0" count label plus an icon,
		// the fragment class, and a request tag handed to that fragment.
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.offical_reply), SquareFragmentOfficalReply.class, TAG_GET_COMMENT_LIST));
		tabs.add(new TabInfo(FRAGMENT_TWO, "0", R.drawable.coment, SquareFragmentComment.class, KEY_REQUEST_REPLY));
		tabs.add(new TabInfo(FRAGMENT_THREE, "0", R.drawable.prise, SquareFragmentPraise.class, KEY_PRAISE));
		return 0;
	}

	/**
	 * 点赞
	 */
	public final static int KEY_PRAISE = 2;
	/**
	 * 请求评论
	 */
	public final static int KEY_REQUEST_REPLY = 1;

	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;

	/**
	 * Backing list for the attachment grid. The adapter holds this same list, so bindView clears
	 * and refills it in place and then notifies the adapter, rather than replacing it.
	 */
	private List<AttachFile> mAttachFiles;
	private AutoAdapter<AttachFile> mGridViewAdapter;
	private GridView attachFileGridview;
	private List<Comment> mComments;
	/**
	 * The record_anim view of the voice cell now playing, kept so that the next tap can reset that
	 * cell's icon.
	 */
	private View voiceAnimView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("信息详情");
		onBack();
		// Created before initView because initGridViewAdapter passes this list to the adapter.
		mAttachFiles = new ArrayList<>();
		initView();
		initData();

	}

	@Override
	protected int getMainViewResId() {
		return R.layout.square_detail_new_layout;
	}

	/**
	 * Two paths: a serialized extra is bound immediately; otherwise getInfo sends a request and
	 * onResultAccept binds the result later.
	 */
	private void initData() {
		if (getIntent().hasExtra(KEY_INTENT_INFORMATIONVO)) {
			informationVo = (InformationVo) getIntent().getSerializableExtra(KEY_INTENT_INFORMATIONVO);
			bindView();
		} else {
			getInfo();
		}
	}

	public InformationVo getInformationVo() {
		return informationVo;
	}

	private void initView() {
		name = (TextView) findViewById(R.id.square_list_item_name);
		time = (TextView) findViewById(R.id.square_list_item_time);
		attention = (ImageView) findViewById(R.id.square_list_item_attention);
		attention.setOnClickListener(this);
		content = (TextView) findViewById(R.id.square_list_item_content);
		tv_reply = (TextView) findViewById(R.id.square_list_item_operate_reply);
		tv_comment = (TextView) findViewById(R.id.square_list_item_operate_comment);
		tv_comment.setOnClickListener(this);
		tv_praise = (TextView) findViewById(R.id.square_list_item_operate_praise);
		attachFileGridview = (GridView) findViewById(R.id.attachfile_gridview);
		attachFileGridview.setOnItemClickListener(mAttachFileItemClickListener);
		tv_praise.setOnClickListener(this);
		tv_reply.setOnClickListener(this);
		infoIcon = (CircleNetworkImageView) findViewById(R.id.square_list_item_icon);
		mGridViewAdapter = initGridViewAdapter();
		attachFileGridview.setAdapter(mGridViewAdapter);
		setPagerHeight();
	}

	/**
	 * Sizes the tab pager to the screen height left over by calculatePagerHeight. The cast assumes
	 * the pager's parent is a LinearLayout.
	 */
	private void setPagerHeight() {
		int pagerHeight = calculatePagerHeight();
		View pager = findViewById(R.id.pager);
		if (pager != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
			params.height = pagerHeight;
			pager.setLayoutParams(params);
		}
	}

	/**
	 * Height is the screen height minus a 100dp allowance, detail_container's measured height and
	 * vertical padding, and the status bar. Example: screen 1920 px, 100dp = 300 px at 3x density,
	 * container 600 plus 20 + 20 padding, status bar 72, gives 1920 - 940 - 72 = 908 px.
	 */
	private int calculatePagerHeight() {
		int totalHeight = DimensionUtil.dp2px(100);
		View v = findViewById(R.id.detail_container);
		if (v != null) {
			totalHeight = totalHeight + v.getMeasuredHeight() + v.getPaddingTop() + v.getPaddingBottom();
		}
		int height = DimensionUtil.getScreenHeight() - totalHeight - GlobalVariable.STATUS_BAR_HEIGHT;
		return height;
	}

	private AutoAdapter<AttachFile> initGridViewAdapter() {
		AutoAdapter<AttachFile> mGridViewAdapter = new AutoAdapter<AttachFile>(this, R.layout.square_attach_file_item_layout, mAttachFiles) {

			@Override
			public void buildView(ViewHolder holder, AttachFile attachFile) {
				RelativeLayout layout = (RelativeLayout) holder.findViewById(R.id.item_layout);
				View voiceAnimView = holder.findViewById(R.id.record_anim);
				NetworkImageView photo = (NetworkImageView) holder.findViewById(R.id.photo);

				// attach type 1 is a voice recording
				if (attachFile.getAttachType().longValue() == 1L) {
					// Voice cells show the static voice icon here; playSound swaps in the
					// animation only for the tapped cell.
					voiceAnimView.setVisibility(View.VISIBLE);
					voiceAnimView.setBackgroundResource(R.drawable.voice_h);
				} else {
					voiceAnimView.setVisibility(View.GONE);
					// Only paths starting with "http" are loaded through Volley's ImageLoader; any
					// other path leaves the photo view unset.
					String filePath = attachFile.getPhysicsFullFileName();
					if (filePath.startsWith("http"))
						photo.setImageUrl(filePath, RequestManager.getImageLoader());
				}
			}
		};
		return mGridViewAdapter;
	}


	@SuppressLint("NewApi")
	private int calculateItemWidth() {
		int paddingTotal = attachFileGridview.getHorizontalSpacing() * (attachFileGridview.getNumColumns() - 1);
		int itemWidth = (DimensionUtil.getScreenWidth() - paddingTotal) / attachFileGridview.getNumColumns();
		return itemWidth;
	}

	/**
	 * Makes the item square by setting both width and height to the given width.
	 */
	protected void setItemLayoutWidth(RelativeLayout itemLayout, int width) {
		ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
		params.width = width;
		params.height = width;
		itemLayout.setLayoutParams(params);
	}


	/**
	 * Fills the header from informationVo. Each widget is null-checked, and the avatar falls back
	 * to a default image when there is no header URL.
	 */
	private void bindView() {
		if (infoIcon != null) {
			if (informationVo != null && informationVo.getPublishUserHeaderUrl() != null) {
				infoIcon.setImageUrl(URLManager.getRealUrl(informationVo.getPublishUserHeaderUrl()), RequestManager.getImageLoader());
			} else {
				infoIcon.setDefaultImageResId(R.drawable.module_my_info);
			}
		}
		if (informationVo != null) {
			if (informationVo != null) {
				// Voice files are added before images, so all voice entries take the first grid
				// positions. The item click handler relies on this order when it turns a grid
				// position into an image index.
				mAttachFiles.clear();
				if (informationVo.getHasVoiceAttach()) {
					mAttachFiles.addAll(informationVo.getVoiceAttachFiles());
				}

				if (informationVo.getHasImgAttach()) {
					mAttachFiles.addAll(informationVo.getImgAttachFiles());
				}
				mGridViewAdapter.notifyDataSetChanged();
			}

			if (name != null) {
				name.setText(informationVo.getInformation().getNickName());
			}
			if (time != null) {
				// publishDate is parsed with Long.valueOf as epoch milliseconds and shown as
				// "yyyy-MM-dd HH:mm" in the default time zone.
				Date date = new Date(Long.valueOf(informationVo.getInformation().getPublishDate()));
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				time.setText(format.format(date));
			}
			if (content != null) {
				content.setText(informationVo.getInformation().getContentText());
			}
			if (attention != null) {
				// A concernState of 0 shows the attention drawable; any other value shows
				// attentioned.
				if (informationVo.getConcernState().longValue() == 0) {
					attention.setImageResource(R.drawable.attention);
				} else {
					attention.setImageResource(R.drawable.attentioned);
				}
			}
			if (tv_praise != null) {
				if (informationVo.getPraiseState().longValue() == 0) {
					tv_praise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.prise), null, null, null);
				} else {
					tv_praise.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.prise_press), null, null, null);
				}
				// The leading spaces pad the count away from the drawable on its left.
				tv_praise.setText("  " + informationVo.getInformation().getPraiseNum().toString());
			}
			if (tv_comment != null) {
				tv_comment.setText("        " + informationVo.getInformation().getCommentNum().toString());
			}
		}
	}

	private void getInfo() {
		// A missing id extra falls back to -1, which is reported as a deleted post and finishes
		// the activity.
		Long id = getIntent().getLongExtra(KEY_INFO_ID, -1);
		if (id == -1) {
			ActivityUtils.showTip("该信息已被删除！", false);
			finish();
		} else {
			String url = URLManager.getAction(R.string.action_get_infomation) + "?id=" + id + "&tqmobile=true";
			DialogUtil.showProgressDialog(SquareDetailNewActivity.this, true);
			OkHttpExecutor.getInstance().execRequest(url, null,
					Utils.getString(R.string.waiting), this, true, this, 4);
		}
	}

	@Override
	public void onResultAccept(String result, int... tag) {
		DialogUtil.showProgressDialog(SquareDetailNewActivity.this, false);
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy_MM_dd HH:mm:ss").create();
				informationVo = gson.fromJson(json.getString("module"), InformationVo.class);

				bindView();
			} else {
				ActivityUtils.showTip("获取信息失败：" + json.get("errDesc"), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponseAccept(String result, int... tag) {
		DialogUtil.showProgressDialog(SquareDetailNewActivity.this, false);
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void loadData(boolean forceReload) {
	}
	/**
	 * Image taps open ViewPagerDeleteActivity with the image attachments only and deletion turned
	 * off; voice taps play the file in place.
	 */
	private AdapterView.OnItemClickListener mAttachFileItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AttachFile attachFile = mAttachFiles.get(position);
			if (attachFile.getAttachType().longValue() != 1L) {
				int recordFileCount  =0;
			ArrayList<PhotoItem> photoList = new ArrayList<>();
			for(AttachFile attach:mAttachFiles){
				PhotoItem photoItem = new PhotoItem();
				if(attach.getAttachType()!= 1){
					photoItem.setPhotoPath(attach.getPhysicsFullFileName());
					
					photoList.add(photoItem);
				}else{
					recordFileCount++;
				}
				
				
			}
			Intent intent = new Intent(SquareDetailNewActivity.this, ViewPagerDeleteActivity.class);
			intent.putExtra(ViewPagerDeleteActivity.FILES, photoList);
			// Turns a grid position into an index among the images by subtracting the number of
			// voice files, which is correct because voice files come first. Example: 2 voices and
			// 3 images, tapping position 3 gives index 1, the second image.
			intent.putExtra(ViewPagerDeleteActivity.CURRENT_INDEX, position-recordFileCount);
			intent.putExtra(ViewPagerDeleteActivity.CANDELETE, false);
			startActivityForResult(intent, 0);
			} else {
				playSound(view, attachFile.getPhysicsFullFileName());
			}
		}
	};

	/**
	 * Resets the previous cell to the static icon, then starts the frame animation on the tapped
	 * cell. The completion and failure listeners reset whichever cell voiceAnimView points to when
	 * they fire.
	 */
	private void playSound(View view, String filePath) {
		if (voiceAnimView != null) {
			voiceAnimView.setBackgroundResource(R.drawable.voice_h);
			voiceAnimView = null;
		}
		voiceAnimView = view.findViewById(R.id.record_anim);
		voiceAnimView.setVisibility(View.VISIBLE);
			voiceAnimView.setBackgroundResource(R.drawable.player_record_anim);
			AnimationDrawable drawable = (AnimationDrawable) voiceAnimView.getBackground();
			drawable.start();

		MedioManager.playSound(this, filePath, new MediaPlayer.OnCompletionListener() {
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
}
