/*
 * Holds a square post and its id while leaving display to its tabs. It builds three tabs, opens on
 * the comment tab by default, and lets a "clicktype" extra pick another. The post comes from a
 * serialized extra or from a request by id. After a fetched post is parsed, notifyDataChange posts
 * an EventRefreshSquareDetailData through EventDispatchManager so listeners can rebind. Each
 * lifecycle step is forwarded to a shared VoiceManager obtained through getVoiceManager, and
 * playback stops whenever the pager changes page or scroll state.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.eventbus.EventRefreshSquareDetailData;
import com.aldelin.linkage.fragment.ui.IndicatorFragmentActivity;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.linkage.voice.VoiceManager;
import com.aldelin.mobile.library.event.EventDispatchManager;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息广场详情
 * 
 */
public class SquareDetailNewActivity2 extends IndicatorFragmentActivity implements HttpExecutor.Callback, View.OnClickListener, VoiceManager.IVoiceActivity {
	public static final String KEY_INFO_ID = "information_id";
	public static final String KEY_INTENT_INFORMATIONVO = "intent_informationVo";
	public static final int KEY_ADD_ATTENTION = 3;
	public static final int KEY_CANCEL_ATTENTION = 4;
	public static final int TAG_GET_COMMENT_LIST = 0;
	private InformationVo informationVo;
	/**
	 * The post id as a string, taken from the extra's Information id or from the KEY_INFO_ID long,
	 * and exposed through getInformationId.
	 */
	private String informationId;

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(FRAGMENT_ONE, getString(R.string.offical_reply), SquareFragmentOfficalReply.class, TAG_GET_COMMENT_LIST));
		tabs.add(new TabInfo(FRAGMENT_TWO, "0", R.drawable.coment, SquareFragmentComment2.class, KEY_REQUEST_REPLY));
		tabs.add(new TabInfo(FRAGMENT_THREE, "0", R.drawable.prise, SquareFragmentPraise.class, KEY_PRAISE));
		// Returns the tab index that parseParams chose instead of a fixed one.
		return defaultFragment;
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
	 * Defaults to FRAGMENT_TWO, the comment tab.
	 */
	public int defaultFragment = FRAGMENT_TWO;

	VoiceManager mVoiceManager;

	// picks the initial tab from the "clicktype" extra
	private void parseParams() {
		if (getIntent() != null) {
			int type = getIntent().getIntExtra("clicktype", FRAGMENT_TWO);
			// Values outside 0 to 2 are ignored, so the default stays.
			if (type >= 0 && type <= FRAGMENT_THREE)
				defaultFragment = type;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// parseParams runs before super.onCreate, so defaultFragment is already set for anything
		// the base onCreate triggers.
		parseParams();
		super.onCreate(savedInstanceState);
		// Each lifecycle method fetches the manager again through getVoiceManager, which creates
		// it on first use.
		mVoiceManager = getVoiceManager();
		mVoiceManager.onCreate(this);
		setTitle("信息详情");
		onBack();

		initView();
		initData();

	}

	@Override
	protected void onStart() {
		super.onStart();
		mVoiceManager = getVoiceManager();
		mVoiceManager.onStart(this);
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
		if (mVoiceManager != null) {
			mVoiceManager.onSaveInstanceState(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mVoiceManager = getVoiceManager();
		if (mVoiceManager != null) {
			mVoiceManager.onStop(this);
		}
	}

	/**
	 * Called on every page selection and scroll-state change, so playback stops whenever the user
	 * moves between tabs.
	 */
	public void stopVoice() {
		mVoiceManager = getVoiceManager();
		mVoiceManager.stopPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mVoiceManager = getVoiceManager();
		mVoiceManager.onDestory(this);
	}

	@Override
	protected int getMainViewResId() {
		return R.layout.square_detail_new_layout_2;
	}

	private void initData() {
		if (getIntent().hasExtra(KEY_INTENT_INFORMATIONVO)) {
			informationVo = (InformationVo) getIntent().getSerializableExtra(KEY_INTENT_INFORMATIONVO);
			// The id is captured only when the extra carries an Information; otherwise
			// informationId stays null.
			if(informationVo != null && informationVo.getInformation() != null)
				informationId = informationVo.getInformation().getId()+"";
			bindView();
		} else {
			getInfo();
		}
	}

	public InformationVo getInformationVo() {
		return informationVo;
	}
	
	public String getInformationId(){
		return informationId;
	}

	private void initView() {
		
	}
	
	private void bindView() {
	}

	/**
	 * Posts the current informationVo as an event and does nothing while it is null. Only
	 * onResultAccept calls it, so a post received as an extra is not broadcast.
	 */
	private void notifyDataChange() {
		if(informationVo != null){
			EventRefreshSquareDetailData mEventRefreshSquareDetailData = new EventRefreshSquareDetailData();
			mEventRefreshSquareDetailData.mInformationVo = informationVo;
			EventDispatchManager.instance().postEvent(mEventRefreshSquareDetailData);
		}
	}

	private void getInfo() {
		Long id = getIntent().getLongExtra(KEY_INFO_ID, -1);
		// The -1 fallback marks a missing id extra.
		if (id == -1) {
			ActivityUtils.showTip("该信息已被删除！", false);
			finish();
		} else {
			informationId = id+"";
			String url = URLManager.getAction(R.string.action_get_infomation) + "?id=" + id + "&tqmobile=true";
			DialogUtil.showProgressDialog(SquareDetailNewActivity2.this, true);
			OkHttpExecutor.getInstance().execRequest(url, null,
					Utils.getString(R.string.waiting), this, true, this, 4);
		}
	}

	@Override
	public void onResultAccept(String result, int... tag) {
		DialogUtil.showProgressDialog(SquareDetailNewActivity2.this, false);
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("success")) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy_MM_dd HH:mm:ss").create();
				informationVo = gson.fromJson(json.getString("module"), InformationVo.class);

				// The event goes out before bindView, which has no body here.
				notifyDataChange();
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
		DialogUtil.showProgressDialog(SquareDetailNewActivity2.this, false);
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	protected void loadData(boolean forceReload) {
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		stopVoice();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
		stopVoice();
	}

	@Override
	public VoiceManager getVoiceManager() {
		if (mVoiceManager == null) {
			mVoiceManager = VoiceManager.instance();
		}
		return mVoiceManager;
	}

	@Override
	public VoiceManager.IPlayView getRealView(VoiceManager.VoiceModel m) {
		return null;
	}
}
