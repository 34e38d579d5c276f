/*
 * Shows one notice passed in the intent extra "key_notice_data": its title, text, publish time and
 * any image attachments. onCreate reads the extra, initView looks up the views and initData fills
 * them; if the extra is missing, the views stay empty. Each image becomes a Volley
 * NetworkImageView row added to line_pics, and that row is hidden when there are no images.
 */
package com.aldelin.linkage.view.module.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.InformationVo;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.mobile.library.framework.internet.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoticeDetailActivity extends UmBaseFragmentActivity {

	private InformationVo data;
	private TextView title;
	private TextView msg;
	private ScrollView scrollview;
	private ListView listview;
	private LinearLayout line_pics;
	private TextView date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		// The key must match the one NoticeListActivity puts in the bundle.
		data = (InformationVo) getIntent().getSerializableExtra("key_notice_data");
		setTitle("公告详情");
		onBack();
		initView();
		initData();
	}

	private void initData() {
		if (data != null) {
			title.setText(data.getInformation().getTitle());
			msg.setText(data.getInformation().getContentText());
			// publishDate holds epoch milliseconds as text; parseLong throws on anything else. The
			// date is formatted in the device's default time zone.
			date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(data
					.getInformation().getPublishDate()))));
			if (data.getHasImgAttach()) {
				// If the image flag is set but the list is null or empty, the row is hidden and
				// filling stops here.
				if (data.getImgAttachFiles() == null || data.getImgAttachFiles().size() <= 0) {
					line_pics.setVisibility(View.GONE);
					return;
				}
				for (AttachFile file : data.getImgAttachFiles()) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_net_image, null);
					NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image);
					// Backslashes become forward slashes to form a URL path, for example
					// "upload\img\a.jpg" becomes "upload/img/a.jpg".
					image.setImageUrl(
							file.getPhysicsFullFileName().replace("\\", "/"),
							RequestManager.getImageLoader());
					// The same color resource is shown while the image loads and when loading
					// fails.
					image.setDefaultImageResId(R.color.pic_default_bg);
					image.setErrorImageResId(R.color.pic_default_bg);
					line_pics.addView(view);
				}
			} else {
				line_pics.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		msg = (TextView) findViewById(R.id.msg);
		date = (TextView) findViewById(R.id.date);
		listview = (ListView) findViewById(R.id.listview);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		line_pics = (LinearLayout) findViewById(R.id.line_pics);
	}

}
