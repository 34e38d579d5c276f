/*
 * Shows a news item's page in a WebView, with a bar below it for writing a comment, opening the
 * comment list and opening the article body. The item arrives in the launching Intent as either a
 * NewsInforMationVo or a NewsMyComments. Every branch checks the first and falls back to the
 * second, so the first wins when both are set. onCreate reads the title and URL, sets which views
 * are visible, shows the comment count, then configures the WebView and loads the page. EventBus
 * events keep the count current: a DeadlineRecord carrying the item's id adds one, and a
 * ReadRecord carrying it removes one.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.NewsInforMationVo;
import com.aldelin.linkage.api.entity.NewsMyComments;
import com.aldelin.linkage.dialog.ItemOperationHandler;
import com.aldelin.linkage.event.DeadlineRecord;
import com.aldelin.linkage.event.ReadRecord;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.linkage.widget.ActionBarHost;
import com.aldelin.mobilelibrary.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for the three bar views that onCreate registers.
 */
public class NewsBrowserActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Title and URL come from saved state first, else from the Intent. The title also decides
	 * whether the comment bar, the more button and the page load appear.
	 */
	private String mTitle;
	private String mUrl;
	private String mShareUrl;
	private String mShareContent;
	private WebView mWebView;
	private RelativeLayout comment_praise;
	/**
	 * These extra keys must match between getIntent and the reads in onCreate.
	 */
	private static final String NEWSINFORMATION_VO = "newsInforMationVo";
	private static final String COMMENT_NEWSINFOR = "comments";

	private TextView myCommentsNumber;
	private LinearLayout news_write_comments, news_comments_list,
			news_main_body;
	/**
	 * At most one of these drives the screen, and newsInforMationVo takes precedence when both are
	 * set.
	 */
	private NewsInforMationVo newsInforMationVo;
	private NewsMyComments comments;

	/**
	 * Builds the Intent through getIntent and starts it from the calling activity.
	 */
	public static void start(Activity context, String title,
			NewsInforMationVo newsInforMationVo, NewsMyComments comments,
			String url) {
		Intent intent = getIntent(context, title, newsInforMationVo, comments,
				url);
		context.startActivity(intent);
	}

	/**
	 * A null news object is left out of the extras, so onCreate reads it back as null. url and
	 * title are always put, even when they are null.
	 */
	public static Intent getIntent(Context context, String title,
			NewsInforMationVo newsInforMationVo, NewsMyComments comments,
			String url) {
		Intent intent = new Intent(context, NewsBrowserActivity.class);
		if (newsInforMationVo != null) {
			intent.putExtra(NEWSINFORMATION_VO, newsInforMationVo);
		}
		if (comments != null) {
			intent.putExtra(COMMENT_NEWSINFOR, comments);
		}
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_browser);
		Intent intent = getIntent();
		// initData must run first because the title checks below read mTitle.
		initData(intent, savedInstanceState);
		// The news objects are always read from the Intent, never from the Bundle. Android keeps
		// the launching Intent when the activity is recreated.
		newsInforMationVo = (NewsInforMationVo) getIntent()
				.getSerializableExtra(NEWSINFORMATION_VO);
		comments = (NewsMyComments) getIntent().getSerializableExtra(
				COMMENT_NEWSINFOR);
		View mLeftBtn = getActionBarHost().getLeftBtn();
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		}
		myCommentsNumber = (TextView) findViewById(R.id.myCommentsNumber);
		mWebView = (WebView) findViewById(R.id.webview);
		comment_praise = (RelativeLayout) findViewById(R.id.comment_praise);
		news_write_comments = (LinearLayout) findViewById(R.id.news_write_comments);
		news_comments_list = (LinearLayout) findViewById(R.id.news_comments_list);
		news_main_body = (LinearLayout) findViewById(R.id.news_main_body);
		news_write_comments.setOnClickListener(this);
		news_main_body.setOnClickListener(this);
		news_comments_list.setOnClickListener(this);
		if (newsInforMationVo != null) {
			// The main-body entry shows only when isHasRead is exactly "1". A null, empty or any
			// other value hides it.
			if (!StringUtils.isEmpty(newsInforMationVo.isHasRead)) {
				if (newsInforMationVo.isHasRead.equals("1")) {
					news_main_body.setVisibility(View.VISIBLE);
				} else {
					news_main_body.setVisibility(View.GONE);
				}
			} else {
				news_main_body.setVisibility(View.GONE);
			}
			// A count over 10000 is shown in units of 万 with one decimal, cut rather than rounded.
			// For example, 12345 gives 12345/1000 = 12, floor 12.0, then /10 = 1.2, so the label
			// reads "1.2万". Exactly 10000 is not over the limit and shows as "10000".
			if (newsInforMationVo.newsInformation.commentNum > 10000) {
				myCommentsNumber.setText(String.valueOf(Math
						.floor(newsInforMationVo.newsInformation.commentNum / 1000) / 10)
						+ "万");
			} else {
				myCommentsNumber.setText(String
						.valueOf(newsInforMationVo.newsInformation.commentNum));
			}

		} else if (comments != null) {
			if (!StringUtils.isEmpty(comments.isHasRead)) {
				if (comments.isHasRead.equals("1")) {
					news_main_body.setVisibility(View.VISIBLE);
				} else {
					news_main_body.setVisibility(View.GONE);
				}
			} else {
				news_main_body.setVisibility(View.GONE);
			}
			// Applies the same display rule as above, using the comments object.
			if (comments.commentNum > 10000) {
				myCommentsNumber.setText(String.valueOf(Math.floor(comments.commentNum / 1000) / 10)
						+ "万");

			} else {
				myCommentsNumber.setText(String.valueOf(comments.commentNum));

			}

		}

		// Only the news-information title shows the comment bar and adds the more button that
		// opens the concern dialog. Any other title, or an empty one, hides the bar.
		if (!TextUtils.isEmpty(mTitle)) {
			if (mTitle.equals(getString(R.string.news_information))) {
				comment_praise.setVisibility(View.VISIBLE);
				addRightButton(new ActionBarHost.ActionItem(
						R.drawable.news_more, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showOperationDialog();
							}
						}));
			} else {
				comment_praise.setVisibility(View.GONE);
			}
		} else {
			comment_praise.setVisibility(View.GONE);
		}

		WebSettings setting = mWebView.getSettings();
		// File access is switched off, while JavaScript, DOM storage, databases and geolocation
		// are switched on. The geolocation database lives in the app's private "database"
		// directory, which getDir returns.
		setting.setAllowFileAccess(false);
		setting.setAllowFileAccessFromFileURLs(false);
		setting.setAllowUniversalAccessFromFileURLs(false);
		setting.setDomStorageEnabled(true);
		setting.setBlockNetworkImage(false);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setJavaScriptEnabled(true);// 可用JS
		setting.setDatabaseEnabled(true);
		String dir = getApplicationContext().getDir("database", 0).getPath();
		setting.setGeolocationDatabasePath(dir);
		setting.setGeolocationEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// The origin and callback are handed to BrowserActivity.askForGeolocation, and
				// only then does the default handling run.
				BrowserActivity.askForGeolocation(NewsBrowserActivity.this, origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		// With no URL, a no-data placeholder the size of the whole display is added inside the
		// WebView instead.
		if (TextUtils.isEmpty(mUrl)) {
			View content = LayoutInflater.from(this).inflate(
					R.layout.item_empty_center, null);
			TextView errorTv = (TextView) content.findViewById(R.id.tv_error);
			errorTv.setText(R.string.lazy_refresh_no_data_area);
			Drawable topIcon = getResources().getDrawable(
					R.drawable.ic_no_data);
			if (topIcon != null) {
				topIcon.setBounds(0, 0, topIcon.getIntrinsicWidth(),
						topIcon.getIntrinsicHeight()); // 需要调用setBounds()方法才会显示icon
				errorTv.setCompoundDrawables(null, topIcon, null, null);
			}
			WindowManager manager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = manager.getDefaultDisplay().getWidth();
			int height = manager.getDefaultDisplay().getHeight();
			mWebView.addView(content, width, height);

		}
		// The page loads only under the news-information title. The format string receives mUrl
		// and the item's id, and under any other title nothing is loaded here.
		if (!TextUtils.isEmpty(mTitle)) {
			if (mTitle.equals(getString(R.string.news_information))) {
				if (newsInforMationVo != null) {
					mWebView.loadUrl(getString(R.string.news_describe_url, mUrl,
							String.valueOf(newsInforMationVo.newsInformation.id)));
				} else if (comments != null) {
					mWebView.loadUrl(getString(R.string.news_describe_url, mUrl,
							String.valueOf(comments.newsInformationId)));
				}
			}
		}

		// Returning false keeps every link inside this WebView instead of passing it to another
		// app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
	}

	/**
	 * Saved state wins over the Intent. If both are null, the fields stay null.
	 */
	private void initData(Intent intent, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getString("title");
			mUrl = savedInstanceState.getString("url");
			mShareUrl = savedInstanceState.getString("shareUrl");
			mShareContent = savedInstanceState.getString("shareContent");
		} else if (intent != null) {
			mTitle = intent.getStringExtra("title");
			mUrl = intent.getStringExtra("url");
			mShareUrl = intent.getStringExtra("shareUrl");
			mShareContent = intent.getStringExtra("shareContent");
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView's history first and leaves the screen only when there is
		// no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Stops any page still loading once the activity is finishing.
		if (mWebView != null) {
			mWebView.stopLoading();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same keys that initData reads, so a recreated screen gets its title and URL
		// back.
		super.onSaveInstanceState(outState);
		outState.putString("title", mTitle);
		outState.putString("url", mUrl);
		outState.putString("shareUrl", mShareUrl);
		outState.putString("shareContent", mShareContent);
	}

	private void showOperationDialog() {
		// The dialog is built around whichever news object is present. With neither set, nothing
		// opens.
		if (newsInforMationVo != null) {
			ItemOperationHandler handler = new ItemOperationHandler(
					NewsBrowserActivity.this, newsInforMationVo,
					new ItemOperationHandler.OperationListener() {
						// Delete and back need no action on this screen.
						@Override
						public void onDeleted() {

						}

						@Override
						public void onConcernChanged(boolean enable) {
							// Concern state is written back to the in-memory item as 1 for on or 0
							// for off, and the matching toast is shown.
							if (enable) {
								newsInforMationVo.concernState = 1;
								ToastUtil.showToast(NewsBrowserActivity.this,
										R.string.concern_success);
							} else {
								newsInforMationVo.concernState = 0;
								ToastUtil.showToast(NewsBrowserActivity.this,
										R.string.cancel_concern_success);
							}
							DeadlineRecord deadlineRecord = new DeadlineRecord();
							// No id: the lists reload, and this screen's comment count, which
							// takes a record with its id as a new comment, stays.
							EventBus.getDefault().post(deadlineRecord);
						}

						@Override
						public void onBack() {

						}
					});
			handler.show2();
		} else if (comments != null) {
			ItemOperationHandler handler = new ItemOperationHandler(
					NewsBrowserActivity.this, comments,
					new ItemOperationHandler.OperationListener() {
						@Override
						public void onDeleted() {

						}

						@Override
						public void onConcernChanged(boolean enable) {
							// Same handling as above, applied to the comments object.
							if (enable) {
								comments.concernState = 1;
								ToastUtil.showToast(NewsBrowserActivity.this,
										R.string.concern_success);
							} else {
								comments.concernState = 0;
								ToastUtil.showToast(NewsBrowserActivity.this,
										R.string.cancel_concern_success);
							}
							DeadlineRecord deadline = new DeadlineRecord();
							// No id: the lists reload, and this screen's comment count, which
							// takes a record with its id as a new comment, stays.
							EventBus.getDefault().post(deadline);
						}

						@Override
						public void onBack() {

						}
					});
			handler.show2();

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.news_write_comments:
				// Writing requires a gag state of 0, and any other value shows the banned prompt.
				// The editor opens only when checkLogin returns true.
				if (user.getGagState() == 0) {
					if (user.checkLogin(this)) {
						if (newsInforMationVo != null) {
							// Opens the comment editor with the item id as a string, then 0, two
							// nulls and sourceKinds as a string.
							AddNewsCommentActivity.launch(
									this,
									String.valueOf(newsInforMationVo.newsInformation.id),
									0,
									null,
									null,
									String.valueOf(newsInforMationVo.newsInformation.sourceKinds));
						} else if (comments != null) {
							AddNewsCommentActivity
									.launch(this,
											String.valueOf(comments.newsInformationId),
											0, null, null,
											String.valueOf(comments.sourceKinds));
						}
					}
				} else {
					ToastUtil.showToast(this, getString(R.string.prompt_banned));
				}
				break;
			case R.id.news_comments_list:// 评论
				// After the login check, the list receives the present news object and null in
				// place of the other.
				if (user.checkLogin(this)) {
					if (newsInforMationVo != null) {
						NewsCommentsListActivity
								.launch(this, newsInforMationVo,null);
					} else if (comments != null) {
						NewsCommentsListActivity
								.launch(this,null, comments);
					}
				}
				break;
			case R.id.news_main_body:// 正文
				if (newsInforMationVo != null) {
					// Opens the article body by source kind and id, with the fixed value 2. This
					// path has no login check.
					NewInformationActivity.start(this,
							getString(R.string.news_main_body),
							newsInforMationVo.newsInformation.sourceKinds,
							newsInforMationVo.newsInformation.id,
							2);
				} else if (comments != null) {
					NewInformationActivity.start(this,
							getString(R.string.news_main_body),
							comments.sourceKinds, comments.newsInformationId,
							2);
				}
				break;

		}
	}

	@Subscribe
	public void onEventMainThread(DeadlineRecord deadlineRecord) {
		// Only a record whose deadline equals this item's id counts as a new comment. Null records
		// and other ids are ignored.
		if (newsInforMationVo != null) {
			if (deadlineRecord == null
					|| deadlineRecord.deadline != newsInforMationVo.newsInformation.id)
				return;
			updateCommentCount(1);
		} else if (comments != null) {
			if (deadlineRecord == null
					|| deadlineRecord.deadline != comments.newsInformationId)
				return;
			updateCommentCount(1);
		}

	}

	/**
	 * 更新评论数量
	 */
	public void updateCommentCount(int num) {
		// Adds num, which may be negative, to the stored count and shows it as a plain number. A
		// count displayed as 1.2万 therefore switches to full digits after the first update.
		if (newsInforMationVo != null) {
			newsInforMationVo.newsInformation.commentNum += num;
			myCommentsNumber
					.setText(String.valueOf(newsInforMationVo.newsInformation.commentNum));
		} else if (comments != null) {
			comments.commentNum += num;
			myCommentsNumber.setText(String.valueOf(comments.commentNum));
		}
	}

	@Subscribe
	public void onEventMainThread(ReadRecord readRecord) {
		// A ReadRecord whose lastRead equals this item's id removes one comment. Null records and
		// other ids are ignored.
		if (newsInforMationVo != null) {
			if (readRecord == null
					|| readRecord.lastRead != newsInforMationVo.newsInformation.id)
			return;
			updateCommentCount(-1);
		} else if (comments != null) {
			if (readRecord == null
					|| readRecord.lastRead != comments.newsInformationId)
				return;
			updateCommentCount(-1);
		}
	}

}
