/*
 * Shows one posted information item: a header with the author's icon, name, publish time, text,
 * attached images in a grid and the first voice attachment, above three tabs (official reply,
 * comments, praise) hosted by IndicatorFragmentActivity. The item either arrives as a serialized
 * InformationVo in the intent or is fetched by id over HTTP, and both paths end in bindView.
 * bindView fills the header and then posts a measurement that broadcasts the header height to the
 * tab fragments and reveals the pager. Scrolling in the visible tab's list moves the header up to
 * a fixed limit, and page swipes push the header's current offset into the tab being shown. Follow
 * and praise taps send HTTP requests whose replies return through onResultAccept keyed by tag,
 * which updates informationVo, the tab labels and other screens through posted events.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.camera.photo.PhotoItem;
import com.aldelin.linkage.common.devices.camera.photo.ViewPagerDeleteActivity;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.Comment;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.eventbus.EventIsForceScore;
import com.aldelin.linkage.eventbus.EventRefreshAttention;
import com.aldelin.linkage.eventbus.EventRefreshCommentNum;
import com.aldelin.linkage.eventbus.EventRefreshData;
import com.aldelin.linkage.eventbus.EventRefreshPriseList;
import com.aldelin.linkage.eventbus.EventRefreshPriseNum;
import com.aldelin.linkage.eventbus.EventResetScrollFragmentTop;
import com.aldelin.linkage.fragment.ui.IndicatorFragmentActivity;
import com.aldelin.linkage.view.module.home.HomeActivity;
import com.aldelin.linkage.view.widget.adapter.AutoAdapter;
import com.aldelin.linkage.view.widget.adapter.ViewHolder;
import com.aldelin.linkage.view.widget.pager.ScrollTabHolder;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.linkage.voice.PlayVoiceBnt;
import com.aldelin.linkage.voice.VoiceManager;
import com.aldelin.mobile.library.GlobalApplication;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.view.CircleNetworkImageView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll holder, page listener, HTTP callback, click listener, tab-click listener
 * and voice host, so every collaborator reports back to this one instance.
 */
public class SquareDetailNewActivity3 extends IndicatorFragmentActivity implements
		ScrollTabHolder, ViewPager.OnPageChangeListener, HttpExecutor.Callback, View.OnClickListener,
		IndicatorFragmentActivity.ITagClicklistener, VoiceManager.IVoiceActivity {
	/**
	 * Extra holding a Serializable InformationVo; when it is present, no network fetch is made.
	 */
	public final static String KEY_INTENT_INFORMATIONVO = "intent_informationVo";
	/**
	 * Long extra with the item id, read only when the InformationVo extra is absent; a missing id
	 * reads as -1.
	 */
	public final static String KEY_INFO_ID = "information_id";
	/**
	 * Tab indices, matching the order in which supplyTabs adds the three tabs.
	 */
	public final static int FRAGMENT_ONE = 0;
	public final static int FRAGMENT_TWO = 1;
	public final static int FRAGMENT_THREE = 2;
	/**
	 * Returned by supplyTabs as the initially shown tab; parseParams may overwrite it from the
	 * "clicktype" extra.
	 */
	public int defaultFragment = FRAGMENT_TWO;// 默认显示的二级导航页

	/**
	 * Tags passed to OkHttpExecutor and handed back as tags[0] in onResultAccept to pick the
	 * response handler.
	 */
	public final static int TAG_GET_INFO = 0;
	public final static int KEY_REQUEST_REPLY = 1;
	public final static int KEY_PRAISE = 2;
	public final static int KEY_ADD_ATTENTION = 3;
	public final static int KEY_CANCEL_ATTENTION = 4;
	/**
	 * Value of the "action" extra; "checkProgress" makes initView load the logged-in user's stored
	 * header image into the icon.
	 */
	private String currentMode;
	private InformationVo informationVo;
	private List<Comment> mComments;
	/**
	 * Changed only by EventIsForceScore; while true, the back key and the title back button switch
	 * to tab 0 and show a tip instead of finishing.
	 */
	private boolean isForceScore = false;
	
	/**
	 * Cached manager; each lifecycle method reloads it through getVoiceManager, which falls back
	 * to the singleton when the field is null.
	 */
	VoiceManager mVoiceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the extras before super.onCreate, so defaultFragment is already set if the base
		// class requests tabs while it is being created.
		parseParams();
		super.onCreate(savedInstanceState);
		mVoiceManager = getVoiceManager();
		mVoiceManager.onCreate(this);
		// Registration lets the onEventMainThread handlers below receive events; onDestroy
		// unregisters.
		EventDispatchManager.instance().register(this);
		setTitle("信息详情");
		mTitleLeft = (ImageView) findViewById(R.id.left_back);
		mTitleLeft.setOnClickListener(clickListener);
		mTitleLeft.setVisibility(View.VISIBLE);

		// Created before initView because the grid adapter built there wraps this same list, which
		// bindView later clears and refills.
		mAttachFiles = new ArrayList<AttachFile>();
		// initView must run first: bindView, reached from initData, writes into the views that
		// initView looks up.
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mVoiceManager = getVoiceManager();
		mVoiceManager.onStart(this);
	}
	/*1.如果没有释放所有的activity的话,此处什么都不做
	 *2:如果释放了所有的activity的话,那么重新打开首页*/
	@Override
	public void finish() {
		super.finish();
		// The home screen is reopened only when the map exists and is empty; a null map leaves
		// navigation unchanged.
		ConcurrentHashMap<String, Activity> maps = GlobalApplication
				.getInstance().getActivityStack();
		if (maps != null && maps.size() == 0) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for the back key, so default back handling never runs; forceScore
		// alone decides whether the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			forceScore();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * 强制评分，不评分，不能返回
	 */
	private void forceScore() {
		if (isForceScore) {
			// Tab 0 is the official reply tab, where scoring is expected to happen.
			setCurrentTab(0);
			ActivityUtils.showTip("请先评分", false);
		} else {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVoiceManager = getVoiceManager();
		mVoiceManager.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mVoiceManager = getVoiceManager();
		mVoiceManager.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mVoiceManager = getVoiceManager();
		if(mVoiceManager != null)
			mVoiceManager.onSaveInstanceState(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mVoiceManager = getVoiceManager();
		if(mVoiceManager != null )
			mVoiceManager.onStop(this);
	}
	
	public void onDestroy() {
		super.onDestroy();
		mVoiceManager = getVoiceManager();
		mVoiceManager.onDestory(this);
		EventDispatchManager.instance().unregister(this);
	}

	private void parseParams() {
		if (this.getIntent() != null) {
			currentMode = this.getIntent().getStringExtra("action");
			// Defaults to FRAGMENT_TWO; values outside 0..2 are ignored, e.g. 5 leaves
			// defaultFragment at 1.
			int type = this.getIntent().getIntExtra("clicktype", FRAGMENT_TWO);
			if (type >= FRAGMENT_ONE && type <= FRAGMENT_THREE) {
				defaultFragment = type;
			}
		}
	}

	private void initData() {
		// With the extra, informationId comes from the embedded information's id (id 42 gives
		// "42") and the header binds at once; otherwise getInfo fetches by id.
		if (getIntent().hasExtra(KEY_INTENT_INFORMATIONVO)) {
			informationVo = (InformationVo) getIntent().getSerializableExtra(
					KEY_INTENT_INFORMATIONVO);
			if (informationVo != null && informationVo.getInformation() != null) {
				informationId = "" + informationVo.getInformation().getId();
			}
			bindView();
		} else {
			getInfo();
		}
	}

	public InformationVo getInformationVo() {
		return informationVo;
	}

	private ImageView icon;
	private TextView name;
	private TextView time;
	private TextView attentionBtn;
	private TextView content;
	private GridView attachFileGridview;

	private View ll_attach_voice;
	private PlayVoiceBnt mVoice;
	private View voiceAnimView;
	private CircleNetworkImageView infoIcon;

	private void initView() {
		initPager();
		name = (TextView) findViewById(R.id.square_list_item_name);
		time = (TextView) findViewById(R.id.square_list_item_time);
		attentionBtn = (TextView) findViewById(R.id.btn_square_list_item_attention);
		if (attentionBtn != null) {
			attentionBtn.setOnClickListener(this);
		}
		content = (TextView) findViewById(R.id.square_list_item_content);
		attachFileGridview = (GridView) findViewById(R.id.attachfile_gridview);
		if (attachFileGridview != null) {
			attachFileGridview.setOnItemClickListener(mAttachFileItemClickListener);
		}
		ll_attach_voice = (View) findViewById(R.id.ll_attach_voice);
		mVoice = (PlayVoiceBnt) findViewById(R.id.abstract_voice);
		infoIcon = (CircleNetworkImageView) findViewById(R.id.square_list_item_icon);
		// bindView repeats this icon choice once informationVo is known.
		if (infoIcon != null && informationVo != null) {
			if (informationVo.getPublishUserHeaderUrl() != null) {
				infoIcon.setImageUrl(URLManager.getRealUrl(informationVo
						.getPublishUserHeaderUrl()), RequestManager
						.getImageLoader());
			} else {
				infoIcon.setDefaultImageResId(R.drawable.module_my_info);
			}
		}

		// Uses the current user's stored header URL, or the default drawable when it is empty.
		if ("checkProgress".equals(currentMode)) {
			UserPreferences userPreferences = new UserPreferences(this);
			if (TextUtils.isEmpty(userPreferences.getUserHeaderUrl())) {
				infoIcon.setDefaultImageResId(R.drawable.module_my_info);
			} else {
				infoIcon.setImageUrl(URLManager.getRealUrl(userPreferences
						.getUserHeaderUrl()), RequestManager.getImageLoader());
			}
		}

		// Because the adapter holds mAttachFiles itself, clear and addAll in bindView change what
		// the grid shows.
		mGridViewAdapter = initGridViewAdapter();
		attachFileGridview.setAdapter(mGridViewAdapter);
	}

	private View mHeader;
	private ViewPager mViewPager;
	private int mHeaderHeight;
	private int mMinHeaderHeight;
	private int mMinHeaderTranslation;
	private int mLastY;

	private void initPager() {
		mHeader = findViewById(R.id.header);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		if(mViewPager != null){
			// Pager stays hidden until the posted measurement in measuredHeaderHeight has
			// broadcast the header offset, so tab content first appears already positioned below
			// the header.
			mViewPager.setVisibility(View.INVISIBLE);
		}
		mLastY = 0;
		// Registers this activity as the scrolling content, so tab list scrolls reach onScroll.
		setTabHolderScrollingContent(this);
	}

	private List<AttachFile> mAttachFiles;
	private AutoAdapter<AttachFile> mGridViewAdapter;

	private AutoAdapter<AttachFile> initGridViewAdapter() {
		AutoAdapter<AttachFile> mGridViewAdapter = new AutoAdapter<AttachFile>(
				this, R.layout.square_attach_file_item_layout, mAttachFiles) {
			@Override
			public void buildView(ViewHolder holder, AttachFile attachFile) {
				RelativeLayout layout = holder.findViewById(R.id.item_layout);
				View voiceAnimView = holder.findViewById(R.id.record_anim);
				NetworkImageView photo = holder.findViewById(R.id.photo);
				// Attach type 1 is treated as voice: the voice icon is shown and no image loads;
				// any other type is handled as an image.
				if (attachFile.getAttachType() == 1) {
					voiceAnimView.setVisibility(View.VISIBLE);
					voiceAnimView.setBackgroundResource(R.drawable.voice_h);
				} else {
					// 图片附件
					voiceAnimView.setVisibility(View.GONE);
					String filePath = attachFile.getPhysicsFullFileName();
					// Only paths beginning with "http" are loaded into the image view; other paths
					// leave it unset.
					if (filePath.startsWith("http")) {
						photo.setImageUrl(filePath,
								RequestManager.getImageLoader());
					}
				}
			}

		};
		return mGridViewAdapter;
	}

	private void bindView() {
		// The finally block remeasures the header even on the early return or an exception, so the
		// pager is always made visible.
		try {
			boolean concerned = false;
			if (infoIcon != null) {
				if (informationVo != null
						&& informationVo.getPublishUserHeaderUrl() != null) {
					infoIcon.setImageUrl(URLManager.getRealUrl(informationVo
							.getPublishUserHeaderUrl()), RequestManager
							.getImageLoader());

				} else {
					infoIcon.setDefaultImageResId(R.drawable.module_my_info);
				}
			}

			// With no data only the icon is set; finally still runs.
			if (informationVo == null) {
				return;
			}
			if (informationVo != null) {
				// Cleared first so binding a second time does not duplicate attachments in the
				// grid.
				mAttachFiles.clear();
				if (informationVo.getHasImgAttach()) {
					if(attachFileGridview != null)
						attachFileGridview.setVisibility(View.VISIBLE);
					mAttachFiles.addAll(informationVo.getImgAttachFiles());
				} else {
					if(attachFileGridview != null)
						attachFileGridview.setVisibility(View.GONE);
				}

				// Only the first voice attachment is played; its VoiceModel also becomes the
				// button's tag.
				if(ll_attach_voice != null){
					ll_attach_voice.setVisibility(View.GONE);
					List<AttachFile> vList = informationVo
							.getVoiceAttachFiles();
					if (informationVo.getHasVoiceAttach() && vList != null
							&& vList.size() > 0) {
						if (vList != null && vList.size() > 0) {
							AttachFile mAttachFile = vList.get(0);
							if (mAttachFile != null) {
								VoiceManager.VoiceModel vm = mAttachFile.getVoiceModel();
								mVoice.setVoiceModel(vm);
								mVoice.setTag(vm);
								mVoice.changeSkin();
								ll_attach_voice.setVisibility(View.VISIBLE);
							}
						}
						ll_attach_voice.setVisibility(View.VISIBLE);
					} else {
						ll_attach_voice.setVisibility(View.GONE);
					}
				}
			}

			if (name != null) {
				name.setText(informationVo.getInformation().getNickName());
			}

			if (time != null) {
				// publishDate is parsed as epoch milliseconds and formatted as yyyy-MM-dd HH:mm in
				// the device's default time zone.
				Date date = new Date(Long.valueOf(informationVo
						.getInformation().getPublishDate()));
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				time.setText(formatter.format(date));
			}

			if (content != null) {
				content.setText(informationVo.getInformation().getContentText());
			}

			String uNick = MyApplication.instance().getUserPreferences()
					.getUserNickName();
			String uId = MyApplication.instance().getUserId_2();
			// The follow button is hidden when the logged-in user's nickname equals the author's;
			// otherwise any non-zero concern state counts as followed.
			if (uNick != null
					&& uNick.equals(informationVo.getInformation()
							.getNickName())) {
				if (attentionBtn != null) {
					attentionBtn.setVisibility(View.GONE);
				}
			} else {
				concerned = informationVo.getConcernState() != 0;
				changeAttentBtn(concerned);
			}
			
			if(tabInfo3 != null){
				int iconId = R.drawable.prise;
				// A praise state other than 0 selects the prise_press icon here. The KEY_PRAISE
				// success path also uses prise_press after setting the state to 1.
				if (informationVo.getPraiseState() != 0) {
					iconId = R.drawable.prise_press;
				}
				// Two leading spaces separate the count from the tab icon.
				tabInfo3.bindTabView(
						"  " + informationVo.getInformation().getPraiseNum().toString(),
						iconId);
			}
			
			if(tabInfo2 != null){
				// Icon id 0 is passed for the comment count label.
				tabInfo2.bindTabView(
					"  " + informationVo.getInformation().getCommentNum().toString(), 0);
			}
				
		} finally {
			measuredHeaderHeight();
		}
	}

	/**
	 * 重新测量顶栏的高度,并设置给主frame
	 */
	private void measuredHeaderHeight() {
		
		// Posted so width and height are read after the header has been laid out.
		if(mHeader != null)
		mHeader.post(new Runnable() {

			/**
			 * mHeaderHeight 动态测出
			 *
			 * mMinHeaderHeight = header heigth - title bar height - tabs height
			 */
			public void run() {
				FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) mHeader
						.getLayoutParams();
				int viewWidth = mHeader.getWidth();
				int viewHeight = mHeader.getHeight();
				// Example: height 600 px and topMargin 0 give 600; with a 100 px title bar and 80
				// px tabs, mMinHeaderHeight is 420 and the header may slide up by at most 420 px,
				// leaving title and tabs visible.
				mHeaderHeight = viewHeight + lp.topMargin;
				// A zero height means the header has not been laid out yet, so a default dimension
				// is used.
				if(mHeaderHeight == 0)
					mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_default);
				Log.d("mHeader", "viewWidth:" + viewWidth + ";viewHeight:"
						+ viewHeight);
				mMinHeaderHeight = mHeaderHeight - getResources().getDimensionPixelSize(R.dimen.title_bar_height) - getResources().getDimensionPixelSize(R.dimen.square_detail_tab_height);
				mMinHeaderTranslation = -mMinHeaderHeight;
				
				//重置各页面的滚动位置
				EventResetScrollFragmentTop event = new EventResetScrollFragmentTop();
				// Fragments use this top offset to start their lists below the header.
				event.top = mHeaderHeight;
				EventDispatchManager.instance().postEvent(event);
				// Aligns the current tab with whatever offset the header already has.
				adjustFragmentScroll(getCurrentTab());
				if (mViewPager != null) {
					mViewPager.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * false shows the follow style with a plus icon; true shows the followed style with the icons
	 * cleared.
	 */
	private void changeAttentBtn(boolean bAttented) {
		if (attentionBtn != null) {
			if (!bAttented) {
				attentionBtn.setBackgroundResource(R.drawable.btn_attent_selector_1);
				attentionBtn.setText("  关注");
				Drawable mDrawable = getResources().getDrawable(
						R.drawable.attent_plus);
				attentionBtn.setCompoundDrawablesWithIntrinsicBounds(mDrawable,
						null, null, null);
				attentionBtn.setTextColor(getResources().getColor(
						R.color.btn_attent_text_1));
			} else {
				attentionBtn.setBackgroundResource(R.drawable.btn_attent_selector_2);
				attentionBtn.setText("已关注");
				attentionBtn.setCompoundDrawables(null, null, null, null);
				attentionBtn.setTextColor(getResources().getColor(
						R.color.btn_attent_text_2));
			}
		}
	}

	// 通知关注状态变化
	private void notifyAttention(long state) {
		EventRefreshAttention mEventRefreshAttention = new EventRefreshAttention();
		mEventRefreshAttention.state = state;
		mEventRefreshAttention.informId = informationId;
		EventDispatchManager.instance().postEvent(mEventRefreshAttention);
	}

	private String informationId = null;

	public String getInformationId() {
		return informationId;
	}

	private void getInfo() {
		Long mId = getIntent().getLongExtra(KEY_INFO_ID, -1);
		// The Long unboxes for the comparison; -1 means no id was passed, so a deleted-item tip is
		// shown and the activity finishes.
		if (mId == -1) {
			ActivityUtils.showTip("该信息已被删除！", false);
			finish();
		} else {
			informationId = mId + "";
			String action = URLManager
					.getAction(R.string.action_get_infomation);
			// Example: id 42 yields the action URL plus "?id=42&tqmobile=true".
			action += "?id=" + mId;
			action += "&tqmobile=true";
			// The dialog is closed in the TAG_GET_INFO branch of onResultAccept or in
			// onErrorResponseAccept.
			DialogUtil.showProgressDialog(this, true);
			OkHttpExecutor.getInstance().execRequest(action, null,
					Utils.getString(R.string.waiting),
					this, true, this, TAG_GET_INFO);
		}
	}

	@Override
	public void onResultAccept(String response, int... tags) {
		// tags[0] selects the handler; tags without a case here are ignored.
		switch (tags[0]) {
		case TAG_GET_INFO:
			DialogUtil.showProgressDialog(this, false);
			try {
				JSONObject json = new JSONObject(response);
				if (json.getBoolean("success")) {
					// Dates in the "module" JSON are parsed with this pattern; on success false
					// the server's errDesc is shown, and a JSONException is only logged.
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy_MM_dd HH:mm:ss").create();
					informationVo = gson.fromJson(json.getString("module"),
							InformationVo.class);
					bindView();
				} else {
					ActivityUtils.showTip("获取信息失败："
							+ json.get("errDesc"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// On success the praise state becomes 1 and the local count rises by one, then
		// EventRefreshPriseList asks the praise list to reload; a false success shows nothing.
		case KEY_PRAISE:
			try {
				JSONObject json = new JSONObject(response);
				boolean success = json.getBoolean("success");
				if (success) {
					if (informationVo != null){
						informationVo.setPraiseState(1L);
						informationVo.getInformation().setPraiseNum(informationVo.getInformation().getPraiseNum() + 1);
					}
					EventRefreshPriseList mEventRefreshPriseList = new EventRefreshPriseList();
					mEventRefreshPriseList.informId = informationId;
					EventDispatchManager.instance().postEvent(mEventRefreshPriseList);
					if(tabInfo3 != null){
						tabInfo3.bindTabView("  " + informationVo.getInformation().getPraiseNum(), R.drawable.prise_press);
					}
					ActivityUtils.showTip("点赞成功", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// On success the state becomes 1, the button switches style and other screens are
		// notified; on failure errDesc is shown, and a missing key throws JSONException, which is
		// caught.
		case KEY_ADD_ATTENTION:// 关注
			try {
				JSONObject json = new JSONObject(response);
				boolean success = json.getBoolean("success");
				if (success) {
					informationVo.setConcernState(1L);
					ActivityUtils.showTip("关注成功", false);
					changeAttentBtn(true);
					notifyAttention(1L);
				} else {
					String errDesc = json.getString("errDesc");
					if (errDesc != null) {
						ActivityUtils.showTip(errDesc, false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// Mirrors the follow branch with state 0; informationVo is null-checked before it is
		// updated.
		case KEY_CANCEL_ATTENTION:// 取消关注
			try {
				JSONObject json = new JSONObject(response);
				boolean success = json.getBoolean("success");
				if (success) {
					if (informationVo != null)
						informationVo.setConcernState(0L);
					notifyAttention(0L);
					ActivityUtils.showTip("取消关注成功", false);
					changeAttentBtn(false);
				} else {
					String errDesc = json.getString("errDesc");
					if (errDesc != null) {
						ActivityUtils.showTip(errDesc, false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onErrorResponseAccept(String response, int... tags) {
		DialogUtil.showProgressDialog(this, false);
	}

	/**
	 * Time of the last accepted click, shared by every view routed to onClick.
	 */
	long lastClick = 0;

	@Override
	public void onClick(View v) {
		// 如果小于500,说明快速点击了按钮,那么这次点击无效
		if (System.currentTimeMillis() - lastClick <= 500) {
			ActivityUtils.showTip(R.string.e_quickclick, false);
			return;
		} else {
			lastClick = System.currentTimeMillis();
		}

		switch (v.getId()) {
		case R.id.btn_square_list_item_attention:
			doAttention();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns silently when not logged in; chooses follow when the concern state is 0, otherwise
	 * cancel, including when informationVo is null, and the tag routes the reply.
	 */
	private void doAttention() {
		if (!MyApplication.instance().isLogin()) {
			return;
		}

		int action_id;
		int tag;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("informationId", informationId);
		params.put("concernUserId", MyApplication.instance().getUserId_2());
		if (informationVo != null && informationVo.getConcernState() == 0) {// 未关注
			action_id = R.string.action_add_concern;
			tag = KEY_ADD_ATTENTION;
		} else {// 已关注
			action_id = R.string.action_cancel_concern;
			tag = KEY_CANCEL_ATTENTION;
		}
		OkHttpExecutor.getInstance().execRequest(action_id, params,
				Utils.getString(R.string.waiting),
				this, false, this, tag);
	}

	@Override
	protected void loadData(boolean forced) {

	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		// Runs only while a swipe is moving, and picks the holder of the page being revealed: from
		// page 1, dragging toward 0 gives position 0, which is below 1, so holder 0; dragging
		// toward 2 gives position 1, so holder 2.
		if (positionOffsetPixels > 0) {
			int currentItem = mViewPager.getCurrentItem();
			SparseArrayCompat<ScrollTabHolder> scrollTabHolders = getScrollTabHolders();
			if (scrollTabHolders == null) {
				return;
			}
			ScrollTabHolder currentHolder;
			if (position < currentItem) {
				currentHolder = scrollTabHolders.valueAt(position);
			} else {
				currentHolder = scrollTabHolders.valueAt(position + 1);
			}
			if (mHeader != null) {
				// In this mode the header is moved with scrollTo, so its offset is mLastY: header
				// 600 and mLastY 200 pass 400.
				if (MyApplication.NEEDS_PROXY) {
					currentHolder.adjustScroll(mHeaderHeight - mLastY, false);
					mHeader.postInvalidate();
				} else {
					// translationY is negative here: 600 + (-200) also passes 400.
					currentHolder.adjustScroll(
							(int) (mHeaderHeight + mHeader.getTranslationY()),
							false);
				}
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		adjustFragmentScroll(position);
		Log.d("onPageSelected", "onPageSelected:" + position);
	}

	/**
	 * Pushes the header's current visible height into the holder at position, with pageSelected
	 * set to true.
	 */
	public void adjustFragmentScroll(int position) {
		if(mHeader != null){
			SparseArrayCompat<ScrollTabHolder> scrollTabHolders = getScrollTabHolders();
			if (scrollTabHolders == null) {
				return;
			}
			ScrollTabHolder currentHolder = scrollTabHolders.valueAt(position);
			if (currentHolder != null) {
				if (MyApplication.NEEDS_PROXY) {
					currentHolder.adjustScroll(mHeaderHeight - mLastY, true);
					mHeader.postInvalidate();
				} else {
					currentHolder
							.adjustScroll(
									(int) (mHeaderHeight + mHeader
											.getTranslationY()), true);
				}
			}
		}
	}

	@Override
	public void adjustScroll(int scrollHeight, boolean pageSelected) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition) {

		// Only the visible page's list moves the header, so scroll callbacks from off-screen pages
		// are skipped.
		if (mHeader != null && mViewPager != null
				&& mViewPager.getCurrentItem() == pagePosition) {
			int scrollY = getScrollY(view, firstVisibleItem);
			if (MyApplication.NEEDS_PROXY) {
				// The header follows -scrollY but never past mMinHeaderTranslation: with a minimum
				// of -420, scrollY 300 gives 300 and scrollY 900 gives 420, stored positive in
				// mLastY.
				mLastY = -Math.max(-scrollY, mMinHeaderTranslation);
				mHeader.scrollTo(0, mLastY);
				mHeader.postInvalidate();
			} else {
				mHeader.setTranslationY(Math.max(-scrollY,
						mMinHeaderTranslation));
			}
		}
	}

	@Override
	public void resumScroll() {
		mHeader.setTranslationY(0);
		mLastY = 0;
	}

	/**
	 * Estimates how far the list has scrolled from the first visible child's top and height,
	 * treating every row as that child's height.
	 */
	public int getScrollY(AbsListView view, int firstVisibleItem) {
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		// With no ListView headers the offset is 1; with one header it is 0, so the header row
		// itself counts as row 0.
		int headerPosition = 1;
		if (view instanceof ListView) {
			int headerViewsCount = ((ListView) view).getHeaderViewsCount();
			if (headerViewsCount > 0) {
				headerPosition = headerViewsCount - 1;
			}
		}

		int firstVisiblePosition = view.getFirstVisiblePosition()
				- headerPosition;
		if (firstVisiblePosition < 0) {
			return 0;
		}
		int top = c.getTop();
		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderHeight;
		}

		// Example: one header, first visible position 3, child top -20, height 100, mHeaderHeight
		// 600 gives 20 + 300 + 600 = 920; at position 0 it would be just 20.
		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	/**
	 * Caps value at the argument named min and raises it to the one named max: clamp(5, 0, 3)
	 * gives max(min(5, 3), 0) = 3.
	 */
	public static float clamp(float value, float max, float min) {
		return Math.max(Math.min(value, min), max);
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.square_detail_new_layout_3;
	}

	IndicatorFragmentActivity.TabInfo tabInfo1;
	IndicatorFragmentActivity.TabInfo tabInfo2;
	IndicatorFragmentActivity.TabInfo tabInfo3;

	/**
	 * Adds the three tabs in index order, with comment and praise labels starting at "0" until
	 * bindView or an event updates them, and returns the tab to show first.
	 */
	@Override
	protected int supplyTabs(List<IndicatorFragmentActivity.TabInfo> tabs) {
		tabInfo1 = new IndicatorFragmentActivity.TabInfo(FRAGMENT_ONE,
				getString(R.string.offical_reply),
				SquareFragmentOfficalReply3.class, 0).setTagClicklistener(this);
		tabInfo2 = new IndicatorFragmentActivity.TabInfo(FRAGMENT_TWO,
				"0", R.drawable.coment,
				SquareFragmentComment3.class, 1)
				.setTagClicklistener(this);
		tabInfo3 = new IndicatorFragmentActivity.TabInfo(FRAGMENT_THREE,
				"0", R.drawable.prise,
				SquareFragmentPraise3.class, 2)
				.setTagClicklistener(this);
		tabs.add(tabInfo1);
		tabs.add(tabInfo2);
		tabs.add(tabInfo3);
		return defaultFragment;
	}
	
	@Override
	public VoiceManager getVoiceManager() {
		if(mVoiceManager == null)
			mVoiceManager = VoiceManager.instance();
		return mVoiceManager;
	}

	@Override
	public VoiceManager.IPlayView getRealView(VoiceManager.VoiceModel model) {
		return null;
	}

	public void stopVoice() {
		mVoiceManager = getVoiceManager();
		mVoiceManager.stopPlay();
	}

	@Override
	public void onTagClicklistener(int position) {
		switch (position) {
		case FRAGMENT_ONE:
			EventRefreshData mEventRefreshData1 = new EventRefreshData();
			mEventRefreshData1.bShowWaiting = true;
			mEventRefreshData1.action = SquareFragmentOfficalReply3.class.getName();
			EventDispatchManager.instance().postEvent(mEventRefreshData1);
			break;
		case FRAGMENT_TWO:
			EventRefreshData mEventRefreshData2 = new EventRefreshData();
			mEventRefreshData2.bShowWaiting = true;
			mEventRefreshData2.action = SquareFragmentComment3.class.getName();
			EventDispatchManager.instance().postEvent(mEventRefreshData2);
			break;
		case FRAGMENT_THREE:
			// 点赞
			if (!MyApplication.instance().isLogin()) {
				return;
			}
			doPrise();
			break;
		}
	}
	
	/**
	 * 点赞
	 */
	private void doPrise() {
		// Sends a praise only while the state is 0; any other state or a null informationVo shows
		// the already-praised tip.
		if (informationVo != null && informationVo.getPraiseState() == 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("informationId", informationVo.getInformation().getId()
					.toString());
			params.put("praiseUserId", MyApplication.instance().getUserId_2());
			OkHttpExecutor.getInstance().execRequest(
					URLManager.getAction(R.string.action_praise), params,
					Utils.getString(R.string.waiting),
					this, false, this, KEY_PRAISE);
		} else {
			ActivityUtils.showTip("你已点赞", false);
		}
	}
	
	
	/**
	 * EventBus响应,处理刷新评论数
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventRefreshCommentNum event) {
		// Counts arrive from the comment fragment and are shown with icon id 0.
		if (event != null && tabInfo2 != null) {
			tabInfo2.bindTabView("  " + event.num, 0);
		}
	}
	
	/**
	 * EventBus响应,处理刷新赞数
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventRefreshPriseNum event) {
		if (event != null && tabInfo3 != null) {
			// Updates the praise count, also with icon id 0.
			tabInfo3.bindTabView("  " + event.num, 0);
		}
	}

	
	/**
	 * EventBus响应,强制评分标记
	 * 
	 * @param event
	 */
	public void onEventMainThread(EventIsForceScore event) {
		if (event != null) {
			// Each event can set or clear the flag.
			isForceScore  = event.isForceScore;
		}
	}
	
	//返回按钮:需要强制评分时不能直接退出
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			forceScore();
		}
	};
	
	private AdapterView.OnItemClickListener mAttachFileItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//跳转展示图片的时候的index
			AttachFile file = mAttachFiles.get(position);
			// Grid positions include voice items but the photo list does not, so the tapped
			// position is reduced by the number of voice attachments: with [voice, image, image],
			// tapping position 2 opens photo index 1.
			int recordFileCount = 0;
			ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
			for (AttachFile attach : mAttachFiles) {
				PhotoItem photoItem = new PhotoItem();
				if (attach.getAttachType() != 1) {
					photoItem.setPhotoPath(attach.getPhysicsFullFileName());
					photoList.add(photoItem);
				}else{
					recordFileCount++;
				}
			}
			Intent intent = new Intent(SquareDetailNewActivity3.this, ViewPagerDeleteActivity.class);
			intent.putExtra(ViewPagerDeleteActivity.FILES, photoList);
			intent.putExtra(ViewPagerDeleteActivity.CURRENT_INDEX, position - recordFileCount);
			// Opens the viewer with deletion turned off.
			intent.putExtra(ViewPagerDeleteActivity.CANDELETE, false);
			startActivityForResult(intent, 0);
		}
	};
	
}
