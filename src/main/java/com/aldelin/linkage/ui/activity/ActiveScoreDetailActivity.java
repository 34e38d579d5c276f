/*
 * Shows one activity score entry: its title in a text view and its HTML content in a WebView. The
 * entry travels as a serializable intent extra. launch and getIntent add it only when it is
 * non-null, and processIntent reads it back in onCreate before the views are filled.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.entity.ActiveScoreEntity;
import com.aldelin.linkage.ui.base.ActionBarActivity;

public class ActiveScoreDetailActivity extends ActionBarActivity {

  private ActiveScoreEntity mActivityScore;

  private TextView mTitle;
  private WebView mWebView;

  public static void launch(Activity from, ActiveScoreEntity activeScore) {
    from.startActivity(getIntent(from, activeScore));
  }

  public static Intent getIntent(Context from, ActiveScoreEntity activeScore) {
    Intent intent = new Intent(from, ActiveScoreDetailActivity.class);
    // With a null entry no extra is added, so processIntent yields null and initData leaves both
    // views empty.
    if (activeScore != null) {
      intent.putExtra("active_score", activeScore);
    }
    return intent;
  }

  private void processIntent(Intent intent) {
    mActivityScore = (ActiveScoreEntity) intent.getSerializableExtra("active_score");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_score_active_detail);
    processIntent(getIntent());
    setTitle(R.string.active_score_detail);
    initView();
    initData();
  }

  private void initView() {
    mTitle = (TextView) findViewById(R.id.tv_title);
    mWebView = (WebView) findViewById(R.id.webview);
  }

  private void initData() {
    if (mActivityScore != null) {
      mTitle.setText(mActivityScore.title);
      WebSettings settings = mWebView.getSettings();

      settings.setJavaScriptEnabled(true);
      settings.setDefaultTextEncodingName("utf-8");

      // A null base URL renders contentText as an inline HTML string, with JavaScript enabled just
      // above.
      mWebView.loadDataWithBaseURL(null, mActivityScore.contentText, "text/html", "utf-8", null);
    }
  }
}
