/*
 * Shows the points rules page in a WebView with JavaScript enabled. The URL depends on the debug
 * flag, and the user's department number is appended as the departmentNo query parameter.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.log.Debug;

/**
 * 积分规则页
 * 
 */
public class ScoreRuleActivity extends UmBaseFragmentActivity {

	private WebView webView;
	private UserPreferences userPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_rule);
		onBack();
		setTitle("积分规则");
		userPreferences = new UserPreferences(this);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		String userId = getScoreRuleUrl() + "?departmentNo=" + userPreferences.getUserDepartmentNo();
		webView.loadUrl(userId);
	}

	/**
	 * When Debug.debug is true, this returns the server_score_rule_url_d resource; otherwise it
	 * returns server_score_rule_url.
	 */
	private String getScoreRuleUrl() {
		if (Debug.debug) {
			return getResources().getString(R.string.server_score_rule_url_d);
		} else {
			return getResources().getString(R.string.server_score_rule_url);
		}
	}

	@Override
	public void finish() {
		// stopLoading runs after super.finish, so a page load still in progress stops as the
		// screen closes.
		super.finish();
		if (webView != null)
			webView.stopLoading();
	}
}
