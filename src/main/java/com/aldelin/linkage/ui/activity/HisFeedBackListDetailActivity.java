/*
 * Shows one feedback entry by id. start and getIntent carry the id as an extra, and onCreate reads
 * it back, wires the views and calls getInfo. getInfo fetches the entry at creation and again
 * whenever the reload button is pressed. A successful response fills the user's text, time and
 * image grid, and the reply flag decides whether the reply section is shown or hidden. A network
 * error swaps the data area for the reload area.
 */
package com.aldelin.linkage.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.aldelin.linkage.R;
import com.aldelin.linkage.api.ApiClient;
import com.aldelin.linkage.api.entity.AttachFile;
import com.aldelin.linkage.api.entity.HisFeedBack;
import com.aldelin.linkage.api.entity.HisFeedBackVo;
import com.aldelin.linkage.api.response.GatewayCallback;
import com.aldelin.linkage.api.response.HisFeedBackResponse;
import com.aldelin.linkage.preview.ImagePreviewAdapter;
import com.aldelin.linkage.ui.base.ActionBarActivity;
import com.aldelin.linkage.util.DisplayUtil;
import com.aldelin.mobilelibrary.error.RequestError;
import com.aldelin.mobilelibrary.util.DateUtils;
import com.aldelin.mobilelibrary.util.StringUtils;
import com.aldelin.mobilelibrary.widget.DrawableCenterTextView;
import com.aldelin.ninegrid.NineGridImageInfo;
import com.aldelin.ninegrid.NineGridView;

import java.util.ArrayList;
import java.util.List;

public class HisFeedBackListDetailActivity extends ActionBarActivity {
	private LinearLayout ll_data;
	private TextView tv_error;
	private DrawableCenterTextView reloadButton;
	private LinearLayout ll_result;

	private LinearLayout fbContent;
	private LinearLayout dContent;
	private TextView wfbDetail;
	private TextView dfbDetail;
	private TextView wtime;
	private TextView dtime;
	@Bind(R.id.nineGrid)
	NineGridView nineGridView;

	private String id;

	public static void start(Activity activity, String id) {
		activity.startActivity(getIntent(activity, id));
	}

	public static Intent getIntent(Context context, String id) {
		Intent intent = new Intent(context, HisFeedBackListDetailActivity.class);
		// An empty id is left out of the intent, so processIntent then reads null.
		if (!StringUtils.isEmpty(id)) {
			intent.putExtra("id", id);
		}
		return intent;
	}

	private void processIntent(Intent itent) {
		id = itent.getStringExtra("id");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSession();
		processIntent(getIntent());
		setContentView(R.layout.activity_list_his_feed_back_detail);
		setTitle(R.string.feed_back_detail);
		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		tv_error = (TextView) findViewById(R.id.tv_error);
		reloadButton = (DrawableCenterTextView) findViewById(R.id.btn_reload);
		reloadButton.setVisibility(View.VISIBLE);
		ll_result = (LinearLayout) findViewById(R.id.ll_reload);

		fbContent = (LinearLayout) findViewById(R.id.ll_fbContent);
		dContent = (LinearLayout) findViewById(R.id.ll_dContent);
		wfbDetail = (TextView) findViewById(R.id.tv_wfbDetail);
		dfbDetail = (TextView) findViewById(R.id.tv_dfbDetail);
		wtime = (TextView) findViewById(R.id.tv_wtime);
		dtime = (TextView) findViewById(R.id.tv_dtime);

		// The first fetch runs only after every view field has been assigned, because the callback
		// writes to them.
		getInfo();
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInfo();
			}
		});

	}

	private void getInfo() {
		ApiClient.getFeedbackById(this, id, new GatewayCallback<HisFeedBackResponse>() {
			@Override
			public void onSuccess(HisFeedBackResponse response) {
				// A success flag with a null module falls to the else branch, which only shows a
				// toast and leaves the visibility of both areas unchanged.
				if (response.isSuccess() && response.response.getModule() != null) {
					ll_result.setVisibility(View.GONE);
					ll_data.setVisibility(View.VISIBLE);
					HisFeedBackVo hisFeedBackVo = response.response.getModule();
					HisFeedBack feedBack = hisFeedBackVo.userFeedBack;
					// isReply stays null when the entry has no userFeedBack, and the text section
					// below is then skipped.
					String isReply = feedBack != null ? feedBack.isReply : null;

					final ArrayList<NineGridImageInfo> feedImages = new ArrayList<>();
					// Each attachment becomes one grid item, using its thumbnail URL for display
					// and physicsFullFileName as the full-size URL. A null list yields an empty
					// grid.
					List<AttachFile> feedPhotos = hisFeedBackVo.imgAttachFiles;
					if (feedPhotos != null) {
						for (AttachFile ios : feedPhotos) {
							NineGridImageInfo imageInfo = new NineGridImageInfo();
							imageInfo.setThumbnailUrl(ios.thumbnailImgUrl);
							imageInfo.setOriginUrl(ios.physicsFullFileName);
							feedImages.add(imageInfo);
						}
					}
					// Posting to the grid defers sizing until it has been laid out, because
					// getWidth returns 0 before layout.
					nineGridView.post(new Runnable() {
						@Override
						public void run() {
							// Each cell is a third of the grid width after 10 dp is taken off. For
							// example, a 1000 px grid where 10 dp is 30 px gives (1000 - 30) / 3,
							// about 323 px.
							nineGridView.setSingleImageSize((nineGridView.getWidth() - DisplayUtil.dp2px(mContext, 10.0F)) / 3);
							nineGridView.setAdapter(new ImagePreviewAdapter(mContext, feedImages));
						}
					});

					if (feedBack != null) {
						wfbDetail.setText(feedBack.advice);
						wtime.setText(DateUtils.formatDate(feedBack.createDate, "yyyy-MM-dd HH:mm"));
						// "1" shows both reply sections and fills the reply text and time, and "0"
						// hides them. Any other value, including empty, leaves their visibility as
						// it was.
						if (!StringUtils.isEmpty(isReply) && isReply.equals("1")) {
							fbContent.setVisibility(View.VISIBLE);
							dContent.setVisibility(View.VISIBLE);
							dfbDetail.setText(feedBack.replyContent);
							dtime.setText(DateUtils.formatDate(feedBack.replyDate, "yyyy-MM-dd HH:mm"));
						} else if (!StringUtils.isEmpty(isReply) && isReply.equals("0")) {
							fbContent.setVisibility(View.GONE);
							dContent.setVisibility(View.GONE);
						}
					}

				} else {
					toastIfResumed(response.getErrorMessage());
				}
			}

			@Override
			public void onError(RequestError error) {
				super.onError(error);
				// After the callback's own error handling, the data area is hidden and the reload
				// area shown, so the user can retry through getInfo.
				ll_result.setVisibility(View.VISIBLE);
				ll_data.setVisibility(View.GONE);
				toastIfResumed("网络不可用，请检查网络设置");
			}
		});
	}

}
