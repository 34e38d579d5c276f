/*
 * Shows an about screen with the app's version, an image for the user's department and a notice
 * text fetched from the server. onCreate finds the views, puts a loading placeholder in the notice
 * view, loads the image, fills in the version and then calls getNote. getNote sends the request
 * with this activity as the HttpExecutor.Callback, so the reply comes back through onResultAccept
 * or onErrorResponseAccept. Only a successful JSON reply with a non-empty notice replaces the
 * placeholder.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.aldelin.linkage.MyApplication;
import com.aldelin.linkage.R;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.util.StringUtils;
import com.aldelin.mobile.library.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends UmBaseFragmentActivity implements
		HttpExecutor.Callback {

	private static final String ERCODE_URL = "http://app.example/download/2Dcode/";
	private TextView appVersion;
	private NetworkImageView ercode;
	private TextView notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		setTitle(getString(R.string.about_us));
		onBack();

		appVersion = (TextView) findViewById(R.id.app_version);
		notice = (TextView) findViewById(R.id.notice);
		// The null checks let the screen work with layouts that leave out the notice or image
		// view.
		if (notice != null) {
			notice.setText("装载中...");
		}
		
		ercode = (NetworkImageView) findViewById(R.id.ercode);
		if (ercode != null) {
			String dNo = MyApplication.instance().getUserPreferences()
					.getUserDepartmentNo();
			// The image address is the fixed base, then the department number, then ".png". For
			// example, department "A01" becomes base + "A01.png".
			String url = new StringBuilder(ERCODE_URL).append(dNo)
					.append(".png").toString();
			Log.d("AboutUsActivity", "ercodeUrl=" + url);
			ercode.setImageUrl(url, RequestManager.getImageLoader());
		}
		// The version comes from this app's own package info. On NameNotFoundException the trace
		// is only printed, and the version view keeps its layout text.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersion.setText("版本号:  " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		getNote();
	}

	private void getNote() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The action is a string resource id that names the server endpoint. The request carries
		// no parameters, and the tag array is not read in onResultAccept.
		int action = R.string.action_get_about_us;
		OkHttpExecutor
				.getInstance()
				.execRequest(action, params, Utils.getString(R.string.waiting),
						this, true, this, new int[]{0});
	}

	@Override
	public void onResultAccept(String result, int... tags) {
		try {
			JSONObject json = new JSONObject(result);
			boolean success = json.getBoolean("success");
			if (success) {
				JSONObject module = json.getJSONObject("module");
				if (module != null) {
					// getString throws JSONException when "notice" is missing. The catch below
					// absorbs it and leaves the placeholder.
					String snotice = module.getString("notice");
					if (!StringUtils.isEmpty(snotice)) {
						if (notice != null) {
							// The leading spaces indent the notice's first line.
							notice.setText("        "+Html.fromHtml(snotice));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Failed requests are ignored, so the placeholder text stays on screen.
	 */
	@Override
	public void onErrorResponseAccept(String response, int... tags) {
	}

}
