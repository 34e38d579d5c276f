/*
 * Hosts the app's bottom-tab home screen: a FragmentTabHost with five tabs, plus a publish button
 * whose label and target depend on the current tab and the square type. onCreate refreshes the
 * stored user, builds the tabs and starts the SD-card permission flow, whose result override
 * starts the update check. onResume re-applies the tutorial overlay, the publish label and the
 * street prompt. Tab changes are tracked and posted on EventBus, and new intents switch tab by
 * tag.
 */
package com.aldelin.linkage.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Bind;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.aldelin.linkage.AnalyticsUtil;
import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.MobileUpdate;
import com.aldelin.linkage.api.entity.UserBasicInfo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.UserBasicInfoResponse;
import com.aldelin.linkage.dialog.CustomDialog;
import com.aldelin.linkage.prefs.AppPrefs;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.ui.fragment.MainFragment;
import com.aldelin.linkage.ui.fragment.NoticeFragment;
import com.aldelin.linkage.ui.fragment.PersonalFragment;
import com.aldelin.linkage.ui.fragment.SquareFragment;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.DownloadDialog;
import com.aldelin.mobilelibrary.error.ApiCallback;
import com.aldelin.mobilelibrary.util.NetworkUtils;
import com.aldelin.mobilelibrary.util.StorageUtil;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends ActionBarActivity implements DialogInterface.OnClickListener, View.OnClickListener,
		TabHost.OnTabChangeListener {
	private static final int MAIN_BACK_TIME = 2000;// 点击返回按钮两次的间隔时间，在此间隔时间内，点击返回按钮才会退出

	/**
	 * The tab arrays are parallel: index i of TAB_TAGS, TAB_TEXT, TAB_IMG and TAB_CLASSES
	 * describes the same tab, so an entry added or moved in one must be mirrored in the others.
	 */
	private static final int[] TAB_TEXT = { R.string.home_page, R.string.square, R.string.center, R.string.notice, R.string.mine };
	private static final int[] TAB_IMG = { R.drawable.radio_main, R.drawable.radio_information, R.drawable.dot, R.drawable.radio_notice, R.drawable.radio_personal };
	public static final String KEY_TARGET_TAG = "target";
	public static final String TAB_MAIN = "tab_main";
	public static final String TAB_SQUARE = "tab_square";
	public static final String TAB_NOTICE = "tab_notice";
	public static final String TAB_CENTER = "tab_center";
	public static final String TAB_PERSONAL = "tab_personal";
	public final String[] TAB_TAGS = { TAB_MAIN, TAB_SQUARE, TAB_CENTER, TAB_NOTICE, TAB_PERSONAL };
	/**
	 * Index 2 is the center tab; its indicator is hidden in initFragments, so its fragment can't
	 * be reached by tapping, though changeTab can still select it by tag.
	 */
	public final Class<?>[] TAB_CLASSES = { MainFragment.class, SquareFragment.class, NoticeFragment.class, NoticeFragment.class, PersonalFragment.class };

	@Bind(android.R.id.tabhost)
	public FragmentTabHost mTabHost;
	private View mTutorial;// 教程
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long exitTime = 0L;
	private TextView mPublishView;
	/**
	 * Stays -1 until changeSquareType is called; only the value 1 switches the publish label to
	 * topic.
	 */
	private int squareType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
		setContentView(R.layout.activity_main);
		mActionBarHost.setTitleBarVisibility(false);
		App.getApplication().checkAreaSpecialEntity();
		// 更新用户信息
		updateUserInformation();
		multiFragment();
        mPublishView = (TextView) findViewById(R.id.edit_information_text);
		mPublishView.setOnClickListener(this);
		findViewById(R.id.edit_information).setOnClickListener(this);

		initFragments();
		// The version check is not called here; it runs from doSdCardResult once the SD-card
		// permission step reports back, as the update download writes to external storage.
		judgeSdCardPermission();
	}

	@Override
	protected void doSdCardResult() {
		checkAppNewVersion();
	}

	// 初始化底部导航栏中的所有Fragment
	private void initFragments() {

		// setup must run before any addTab; each tab's fragment is placed into the
		// android.R.id.tabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.setCurrentTab(0);

		for (int i = 0; i < TAB_TAGS.length; i++) {
			// 为每个标签页的标签指定文本与图标
			mTabHost.addTab(
					mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(getIndicatorView(TAB_IMG[i], TAB_TEXT[i])),
					TAB_CLASSES[i],
					null);
		}
        // Index 2 is the center tab; INVISIBLE rather than GONE keeps its slot, so the other four
        // indicators keep their positions.
        mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.INVISIBLE);
		// Registered only after all tabs exist, so selecting the first tab during setup is neither
		// tracked nor posted to EventBus.
		mTabHost.setOnTabChangedListener(this);
	}

	// 设置底部导航栏中某一个标签页的指示器视图
	private View getIndicatorView(int imgRes, int textRes) {
		View view = getLayoutInflater().inflate(R.layout.tab_widget_item, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_tab);
		textView.setText(textRes);
		Drawable drawable = getResources().getDrawable(imgRes);
		// setCompoundDrawables draws with the drawable's own bounds, so without this setBounds
		// call the icon would have zero size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		textView.setCompoundDrawables(null, drawable, null, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so returning from another screen re-checks the tutorial flag and
		// the street prompt.
		showTutorial();
		changePage();

		showUpdateOrganizationDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processIntent(intent);
	}

	// 切换广场类型时，修改本界面上 ＋ 所代表的意思
	public void changeSquareType(int type) {
		squareType = type;
		// TAB_TAGS holds the TAB_SQUARE constant itself, so this reference comparison matches the
		// square tab. On that tab type 1 shows topic and any other type shows clue; every other
		// tab shows clue.
		if (TAB_TAGS[mTabHost.getCurrentTab()] == TAB_SQUARE) {
			if (squareType == 1) {
				mPublishView.setText(R.string.topic);
			} else {
                mPublishView.setText(R.string.clue);
			}
		} else {
            mPublishView.setText(R.string.clue);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_information_text:
		case R.id.edit_information:
			// Gag state 0 allows publishing; any other value only shows the banned toast. On the
			// square tab with squareType 1 this opens AddTopicActivity, otherwise AddClueActivity.
			if (user.getGagState() == 0) {
				if (TAB_TAGS[mTabHost.getCurrentTab()] == TAB_SQUARE && squareType == 1) {
					AnalyticsUtil.trackEvent(this, "EVENT_BOTTOM_BAR_ADD_TOPIC");
					AddTopicActivity.launch(MainActivity.this, 0);
				} else {
					AnalyticsUtil.trackEvent(this, "EVENT_BOTTOM_BAR_ADD_CLUE");
					AddClueActivity.launch(MainActivity.this, 0, null);
				}
			} else {
				ToastUtil.showToast(this, getString(R.string.prompt_banned));
			}
			break;
		case R.id.tutorial_publish_case:
			// The flag is saved before the overlay is hidden, so showTutorial keeps it gone on
			// later resumes.
			AppPrefs.setTutorialPublished();
			v.setVisibility(View.GONE);
			break;
		}
	}

	private void processIntent(Intent intent) {
		// Lets another screen bring this activity back with KEY_TARGET_TAG set to one of the TAB_
		// constants to select that tab.
		changeTab(intent.getStringExtra(KEY_TARGET_TAG));
	}

	private void changeTab(String tag) {
		mTabHost.setCurrentTabByTag(tag);

	}

	// 根据广场类型设置发布按钮的文字
	private void changePage() {
		// Unlike changeSquareType this ignores the current tab, so after a resume the label
		// follows squareType alone.
		if (squareType == 1) {
			mPublishView.setText(R.string.topic);

		} else {
            mPublishView.setText(R.string.clue);
		}
	}

	private void showTutorial() {
		// Looked up once and cached; clicks on it arrive in onClick as the tutorial_publish_case
		// case.
		if (mTutorial == null) {
			mTutorial = findViewById(R.id.tutorial_publish_case);
		}

		if (!AppPrefs.isTutorialPublished()) {
			mTutorial.setVisibility(View.VISIBLE);
			mTutorial.setOnClickListener(this);
		} else {
			mTutorial.setVisibility(View.GONE);
		}
	}

	private void showUpdateOrganizationDialog() {
		// 如果用户没有街道信息，提示用户补全
		if (user.isLogin()) {
			if (TextUtils.isEmpty(user.getStreetdepartmentNo())) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage(R.string.dialog_select_street);
				// The middle button goes to this activity's DialogInterface.OnClickListener,
				// which opens UpdateOrganizationActivity.
				builder.setMiddleButton(R.string.select, this);
				// Back and outside touches can't dismiss it, so the select button is the only way
				// out.
				builder.setCancelable(false);
				builder.setCanceledOnTouchOutside(false);
				builder.create().show();
			}
		}
	}

	private void showUpdateDialog(final MobileUpdate mobileUpdate) {
		int updateType = mobileUpdate.getUpdateType();
		// updateType 0 means no dialog; 1 adds a later button and leaves the dialog cancelable;
		// any other value makes it non-cancelable with only the update button.
		if (updateType == 0) {
			return;
		}

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_update, null);
		TextView versionTV = (TextView) view.findViewById(R.id.update_version);
		TextView infoTV = (TextView) view.findViewById(R.id.update_information);
		versionTV.setText(mobileUpdate.version);
		infoTV.setText(mobileUpdate.information);

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setCustomView(view);
		builder.setPositiveButton(R.string.update_do_update, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The package is downloaded into linkage/temp/update under the directory
				// StorageUtil returns.
				DownloadDialog downloadDialog = new DownloadDialog(
						MainActivity.this,
						mobileUpdate.url,
						StorageUtil.getStorageDir("linkage/temp/update", MainActivity.this).getAbsolutePath()
						);
				downloadDialog.startDownload();
			}
		});
		// 非强制更新时允许稍后更新，否则对话框不可取消
		if (updateType == 1) {
			builder.setNegativeButton(R.string.update_next_update, null);
		} else {
			builder.setCancelable(false);
		}
		builder.create().show();
	}

	private void checkAppNewVersion() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		ApiClient.checkAppUpdate(
				null,
				11L,
				new ApiCallback<MobileUpdate>() {
					@Override
					public void onSuccess(MobileUpdate response) {
						// An empty url counts as no update; isFinishing skips the dialog if the
						// activity is closing when the reply arrives.
						if (response != null && !TextUtils.isEmpty(response.url)) {
							if (isFinishing()) {
								return;
							}
							showUpdateDialog(response);
						}
					}
				});
	}

	private void updateUserInformation() {
		if (!user.isLogin() || !NetworkUtils.isNetworkAvailable(this)) {
			return;
		}

		// Captured so the reply is applied only if the same user is still logged in when it
		// arrives; a logout or account switch in between discards it.
		final String userId = user.getId();
		ApiClient.getUserById(
				null,
				userId,
				new GatewayCallback<UserBasicInfoResponse>() {
					@Override
					public void onSuccess(UserBasicInfoResponse response) {
						if (response.isSuccess() && user.isLogin() && userId.equals(user.getId())) {
							UserBasicInfo entity = response.response.getModule();
							if (entity != null) {
								// A reply without a sid keeps the current session's sid, so saving
								// does not clear it.
								if (TextUtils.isEmpty(entity.sid)) {
									entity.sid = user.getSid();
								}
								user.saveUser(entity);
							}
						}
					}
				});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is ignored; the street prompt is the only dialog here that passes this activity as
		// its listener.
		startActivity(new Intent(this, UpdateOrganizationActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the toast and records that time; a second press at
		// 11500 ms is within 2000 ms and exits, while one at 12500 ms shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > MAIN_BACK_TIME) {
			ToastUtil.showToast(mContext, this.getString(R.string.repeat_exit), false);
			exitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		switch (tabId) {
			case TAB_MAIN: AnalyticsUtil.trackEvent(this, "EVENT_BOTTOM_BAR_HOME"); break;
			case TAB_SQUARE: AnalyticsUtil.trackEvent(this, "EVENT_BOTTOM_BAR_SQUARE"); break;
			case TAB_PERSONAL: AnalyticsUtil.trackEvent(this, "EVENT_BOTTOM_BAR_PERSONAL"); break;
			case TAB_NOTICE: AnalyticsUtil.trackEvent(this, "EVENT_BOTTOM_BAR_NOTICE"); break;
			default:
				break;
		}
	    // Every change, including the untracked center tab, is posted as its tag string.
	    EventBus.getDefault().post(tabId);
	}

	@Override
	protected void onDestroy() {
		// Resets the shared square page index to the clue page so the static value does not
		// outlive this activity.
		App.squar_PageIndex = SquareFragment.PAGE_CLUE;
		super.onDestroy();
	}
}
