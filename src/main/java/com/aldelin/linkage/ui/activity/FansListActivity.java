/*
 * Shows a paged list of a user's fans, built on BaseListActivity. loadData asks the server for the
 * current page and page size for the user id taken from the launching intent. handleData then
 * receives either the rows or an error. The title reads as the signed-in user's own fans only when
 * that id matches the session user. Tapping a row opens that fan's home page.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.adapter.AttentionAdapter;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttentionAndFansEntity;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.AttentionAndFansPageResponse;
import com.aldelin.linkage.ui.base.BaseListActivity;
import com.aldelin.mobilelibrary.error.RequestError;

public class FansListActivity extends BaseListActivity<AttentionAndFansEntity> {

  /**
   * The id whose fans are listed. It is null when the intent carried none, and it is also passed
   * to the fans request.
   */
  private String userId;

  public static void launch(Activity activity, String targetId) {
    activity.startActivity(getIntent(activity, targetId));
  }

  public static Intent getIntent(Context context, String userId) {
    Intent intent = new Intent(context, FansListActivity.class);
    // A null id is not put in the intent, and onCreate then does not title the list as the user's own.
    if (userId != null) {
      intent.putExtra("userId", userId);
    }
    return intent;
  }

  private void processIntent(Intent intent) {
    userId = getIntent().getStringExtra("userId");
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The id is read before super.onCreate, so any loading the base class starts during its own
    // onCreate already has it.
    processIntent(getIntent());
    super.onCreate(savedInstanceState);
    // Any other case, including a null id, gets the title for someone else's fans.
    if (userId != null && userId.equals(user.getId())) {
      setTitle(R.string.my_fans);
    } else {
      setTitle(R.string.he_fans);
    }
  }

  @Override protected BaseQuickAdapter<AttentionAndFansEntity, BaseViewHolder> initAdapter() {
    // The follow list's rows serve the fan list too.
    return new AttentionAdapter(mDataList);
  }

  @Override protected void loadData() {
    loadPublicPageData(page, pageSize);
  }

  /**
   * Loads one page of the user's fans.
   */
  private void loadPublicPageData(int page, int pageSize) {
    ApiClient.findMyFansList(this, userId, page, pageSize,
        new GatewayCallback<AttentionAndFansPageResponse>() {

          @Override public void onSuccess(AttentionAndFansPageResponse response) {
            if (!isFinishing()) {
              if (response.isSuccess()) {
                // onDataSuccess checks the success flag again, then hands the page's rows to
                // handleData with no error.
                onDataSuccess(response);
              } else {
                // A failed reply shows a toast and reaches handleData, like a network error.
                toastIfResumed(response.getErrorMessage());
                handleData(null, response.errorInfo);
              }
            }
          }

          @Override public void onError(RequestError error) {
            // Errors go straight to handleData, without the isFinishing check the success path
            // makes.
            handleData(null, error);
          }
        });
  }

  private void onDataSuccess(AttentionAndFansPageResponse data) {
    if (data.isSuccess()) {
      handleData(data.response.getModule().rows, null);
    } else {
      handleData(null, data.errorInfo);
    }
  }

  @Override
  public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    super.onItemClick(adapter, view, position);
    // The entity is taken from the adapter's current data by the clicked position, and its id
    // opens the fan's home page.
    AttentionAndFansEntity entity = mAdapter.getData().get(position);

    if (entity != null) {
      UserHomePageActivity.start(this, entity.id);
    }
  }
}
