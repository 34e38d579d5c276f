/*
 * Lets the signed-in user view and edit their profile (nickname, gender, address and head picture)
 * and submit the changes. On creation it fetches the user from the server, copies the fields into
 * UserPreferences and fills the views from those preferences. Field edits come back from child
 * activities as result codes. The head picture comes from the album or the camera, passes through
 * a crop activity, and the cropped bitmap is saved to a file kept in mCurrentPhotoFile. Submitting
 * compresses that file, checks a 5 MB total and posts the form fields plus the file; on success it
 * re-fetches the user, refreshes preferences and finishes with RESULT_OK.
 */
package com.aldelin.linkage.view.module.myInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.linkage.R;
import com.aldelin.linkage.common.devices.camera.photo.AlbumActivity;
import com.aldelin.linkage.common.devices.camera.photo.PhotoItem;
import com.aldelin.linkage.common.entity.AttachFile;
import com.aldelin.linkage.common.entity.User;
import com.aldelin.linkage.common.preferences.UserPreferences;
import com.aldelin.linkage.umeng.UmBaseFragmentActivity;
import com.aldelin.linkage.view.dialog.GenderDialogActivity;
import com.aldelin.linkage.view.widget.util.DialogUtil;
import com.aldelin.linkage.view.widget.util.DirectoryUtil;
import com.aldelin.linkage.view.widget.util.OkJSONDataPostWidget;
import com.aldelin.linkage.view.widget.util.PopWindowSelectorUtils;
import com.aldelin.mobile.library.framework.internet.HttpExecutor;
import com.aldelin.mobile.library.framework.internet.OkHttpExecutor;
import com.aldelin.mobile.library.framework.internet.RequestManager;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.ActivityUtils;
import com.aldelin.mobile.library.util.TimeUtils;
import com.aldelin.mobile.library.util.Utils;
import com.aldelin.mobile.library.util.compressor.BitmapCompressor;
import com.aldelin.mobile.library.util.compressor.FileCompressor;
import com.aldelin.mobile.library.view.CircleNetworkImageView;
import com.aldelin.mobile.library.view.widget.SelectorPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人信息编辑
 * 
 */
public class PersonalInfoActivity extends UmBaseFragmentActivity implements HttpExecutor.Callback, View.OnClickListener {

	private UserPreferences userPreferences = null;
	private CircleNetworkImageView img_head;
	/**
	 * Head picture to upload. The album pick or camera capture sets it, and the saved crop result
	 * then replaces it; while it is null, submitDate sends no picture.
	 */
	private File mCurrentPhotoFile;
	private TextView tv_name, tv_phone_num, tv_gender, tv_address;
	private RadioButton gender_men, gender_women;
	private String gender;

	protected ArrayList<AttachFile> mAttachFiles = new ArrayList<AttachFile>();
	/**
	 * Upload limit in bytes: 5 * 1024 * 1024 = 5,242,880. Compressed files that sum to this or
	 * more are rejected.
	 */
	public static final long TOTAL_FILE_SIZE = 5 * 1024 * 1024;

	public static final int TAG_GET_USER = 2;// 获取用户信息
	/**
	 * TAG_GET_USER and TAG_GET_DATA are read from tags[0] in onResultAccept, while this shared
	 * value 2 is a request code read in onActivityResult, so the two never meet in one dispatch.
	 */
	public static final int TAG_REQUEST_ALBUM = 2;// 从相册中选取
	public static final int TAG_GET_DATA = 3;// 重新获取用户信息

	private static final int TAG_UPDATE_USER = 0;
	public static final int TAG_REQUEST_CAMERA = 1;// 从相机拍摄
	/**
	 * Request code for the crop activity, whose result carries the bitmap in the "data" extra.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 6;// 收到裁剪后的图片
	private SelectorPopupWindow picPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_layout);
		setTitle("修改个人信息");
		onBack();
		userPreferences = new UserPreferences(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);
		tv_gender = (TextView) findViewById(R.id.gender);
		gender_men = (RadioButton) findViewById(R.id.gender_men);
		gender_women = (RadioButton) findViewById(R.id.gender_women);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoActivity.this, AddressEditActivity.class);
				// Request code 0 is not in onActivityResult's switch; the edited address comes
				// back through result code 1001 instead.
				startActivityForResult(intent, 0);
			}
		});
		tv_gender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the current gender text to the dialog, and the choice comes back as
				// result code 2000 or 2001.
				startActivityForResult(GenderDialogActivity.getCornerDialogIntent(PersonalInfoActivity.this, tv_gender.getText().toString()), 0);
			}
		});
		img_head = (CircleNetworkImageView) findViewById(R.id.img_head);
		img_head.setOnClickListener(this);
		setRightBtn("提交", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitDate();
			}
		});
		// The views stay empty until the fetch response arrives and onResultAccept calls initView.
		initData();
	}

	private void initData() {
		String urlAction = URLManager.getAction(R.string.action_get_user) + "?id=" + userPreferences.getUserId() + "&tqmobile=true";
		String tip = Utils.getString(R.string.waiting);
		OkHttpExecutor.getInstance().execRequest(urlAction, null, tip, this, true, this, TAG_GET_USER);
	}

	/**
	 * Same request as initData but tagged TAG_GET_DATA, so the response closes the screen instead
	 * of redrawing it. It runs only after a successful update.
	 */
	private void getData() {
		String urlAction = URLManager.getAction(R.string.action_get_user) + "?id=" + userPreferences.getUserId() + "&tqmobile=true";
		String tip = Utils.getString(R.string.waiting);
		OkHttpExecutor.getInstance().execRequest(urlAction, null, tip, this, true, this, TAG_GET_DATA);
	}

	/**
	 * Reads values only from UserPreferences, never from the response itself, and shows nothing
	 * when no user id is stored. The phone number is whatever was stored earlier, because the
	 * fetch handlers never write it.
	 */
	private void initView() {
		if (userPreferences.getUserId() != null) {

			tv_name.setText(userPreferences.getUserNickName() != null ? userPreferences.getUserNickName() : "");
			tv_phone_num.setText(userPreferences.getUserMobile() != null ? userPreferences.getUserMobile() : "");
			gender = userPreferences.getUserGender() != null ? userPreferences.getUserGender() : null;
			if (gender != null) {
				// Only "男" or "女" toggles the radio buttons; any other non-null value is shown as
				// text with the buttons left as they were.
				if (gender.equals("男")) {
					gender_men.setChecked(true);
					gender_women.setChecked(false);
				} else if (gender.equals("女")) {
					gender_men.setChecked(false);
					gender_women.setChecked(true);
				}
				tv_gender.setText(gender);
			} else
				tv_gender.setText("未知");
			tv_address.setText(userPreferences.getUserAddress() != null ? userPreferences.getUserAddress() : "");
			if (userPreferences.getUserHeaderUrl() != null) {
				img_head.setImageUrl(URLManager.getRealUrl(userPreferences.getUserHeaderUrl()), RequestManager.getImageLoader());
			}
		}
	}

	/**
	 * The progress dialog opens here and closes in onUploadComplete. Posting happens inside the
	 * compressor listener, after compression finishes.
	 */
	private void submitDate() {
		Map<String, String> params = new HashMap<String, String>();
		DialogUtil.showProgressDialog(this, true);
		final OkJSONDataPostWidget widget = new OkJSONDataPostWidget(this) {
			@Override
			public void onUploadComplete(final String result) {
				DialogUtil.showProgressDialog(PersonalInfoActivity.this, false);
				if (result != null) {
					try {
						JSONObject json;
						json = new JSONObject(result);
						// Both "success" and "module" must be true. A missing key throws and is
						// only logged.
						if (json.getBoolean("success") && json.getBoolean("module")) {
							ActivityUtils.showTip("更新信息成功！", false);
							// Re-fetches the user so that preferences match the server before the
							// screen closes.
							getData();
						} else {
							ActivityUtils.showTip("更新信息失败：" + result, false);

						}
					} catch (Exception e) {
						Debug.Log(e);
					}
				}
			}
		};
		// headerFileName uses the name of the uncompressed file; the uploaded body comes from the
		// compressed path.
		if (mCurrentPhotoFile != null)
			params.put("headerFileName", mCurrentPhotoFile.getName());
		params.put("nickName", tv_name.getText().toString() + "");
		params.put("gender", tv_gender.getText().toString() + "");
		params.put("mobile", tv_phone_num.getText().toString() + "");
		params.put("address", tv_address.getText().toString() + "");
		params.put("id", userPreferences.getUserId());
		widget.addMap(params);
		final List<String> photoList = new ArrayList<String>();
		final List<AttachFile> recordList = new ArrayList<AttachFile>();
		if (mCurrentPhotoFile != null) {
			photoList.add(mCurrentPhotoFile.getAbsolutePath());
		}
		// The size limit is parsed from a string resource; a non-numeric value would throw
		// NumberFormatException here.
		final BitmapCompressor compressor = new BitmapCompressor(this, photoList, Integer.valueOf(getString(R.string.event_max_image_size)));
		compressor.setOnFileCompressedListener(new FileCompressor.OnFileCompressedListener() {
			@Override
			public void onCompressed(List<String> compressedPath) {
				// Adds up the sizes of the compressed outputs that exist as files; for example, 3
				// MB plus 2.5 MB gives 5.5 MB, which hits the limit.
				long totalSize = 0;
				List<AttachFile> newFiles = new ArrayList<AttachFile>();
				AttachFile attachFile;
				for (int i = 0; i < compressedPath.size(); i++) {
					attachFile = new AttachFile();
					attachFile.setPhysicsFullFileName(compressedPath.get(i));
					attachFile.setAttachType(0L);
					// The name is the text after the last "/", so "/a/b/c.jpg" gives "c.jpg".
					attachFile.setFileName(attachFile.getPhysicsFullFileName().substring(
							attachFile.getPhysicsFullFileName().lastIndexOf("/") + 1, attachFile.getPhysicsFullFileName().length()));
					File the_file = new File(compressedPath.get(i));
					if (the_file.exists() && the_file.isFile()) {
						totalSize += the_file.length();
					}
					newFiles.add(attachFile);
				}
				recordList.addAll(newFiles);
				boolean originalFileTooLarger = totalSize >= TOTAL_FILE_SIZE;
				if (originalFileTooLarger) {
					ActivityUtils.showTip("很抱歉,上传的附件不能超过5M", false);
					return;
				} else {

					if (mCurrentPhotoFile != null) {
						// Only the first compressed path is attached, under the part name
						// "headerUrl"; photoList never holds more than one entry.
						widget.addFileBody("headerUrl", new File(recordList.get(0).getPhysicsFullFileName()));

					}
					widget.postData(R.string.action_update_user);
				}
			}
		});
		compressor.startCompress(photoList);
	}

	@Override
	public void onResultAccept(String result, int... tags) {
		DialogUtil.showProgressDialog(PersonalInfoActivity.this, false);
		JSONObject json;
		try {
			json = new JSONObject(result);
			GsonBuilder builder = new GsonBuilder();
			builder.setDateFormat("yyyy-MM-dd");
			Gson gson = builder.create();
			// Both cases copy address, nickname, header URL and gender into preferences; they
			// differ only in redrawing versus closing.
			switch (tags[0]) {
			case TAG_GET_USER:
				if (json.getBoolean("success")) {
					User user = gson.fromJson(json.getString("module"), User.class);
					userPreferences.setUserAddress(user.getAddress());
					userPreferences.setUserNickName(user.getNickName());
					userPreferences.setUserHeaderUrl(user.getHeaderUrl());
					userPreferences.setUserGender(user.getGender());
					initView();
				} else {
					ActivityUtils.showTip("获取信息失败：" + result, false);
				}
				break;
			case TAG_GET_DATA:
				if (json.getBoolean("success")) {
					User user = gson.fromJson(json.getString("module"), User.class);
					userPreferences.setUserAddress(user.getAddress());
					userPreferences.setUserNickName(user.getNickName());
					userPreferences.setUserHeaderUrl(user.getHeaderUrl());
					userPreferences.setUserGender(user.getGender());
					// The intent is returned as result data for the caller and does not start
					// MyInfoActivity.
					setResult(Activity.RESULT_OK, new Intent(this, MyInfoActivity.class));
					PersonalInfoActivity.this.finish();
				} else {
					ActivityUtils.showTip("重新获取用户信息失败：" + result, false);
				}
				break;
			}
		} catch (Exception e) {
			Debug.Log(e);
		}

	}

	@Override
	public void onErrorResponseAccept(String result, int... tags) {
		DialogUtil.showProgressDialog(this, false);
		if (result != null) {
			ActivityUtils.showTip(result, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			// The popup is stored in a field so the inner listener can dismiss it.
			picPopWindow = PopWindowSelectorUtils.popPicSelector(this, v, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picPopWindow.dismiss();
					int id = v.getId();
					if (id == R.id.btn_pick_photo) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(PersonalInfoActivity.this, AlbumActivity.class);
							// Limits the album to one photo; onActivityResult still rejects lists
							// longer than one.
							intent.putExtra("key_max_photo", 1);
							startActivityForResult(intent, TAG_REQUEST_ALBUM);
						} else {
							Toast.makeText(PersonalInfoActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
						}
					} else if (id == R.id.btn_take_photo) {
						// The camera writes to a file in the image cache directory, named by the
						// current time. The field must keep it until the camera result arrives so
						// the capture can be cropped.
						mCurrentPhotoFile = new File(DirectoryUtil.getImageCacheDir(), TimeUtils.getSimpleDate("yyyy_MM_dd_HH_mm_ss") + ".jpg");
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
						startActivityForResult(intent, TAG_REQUEST_CAMERA);
					}
				}
			});
			break;
		case R.id.tv_name:
			Intent intent2 = new Intent(this, NameEditActivity.class);
			startActivityForResult(intent2, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK is -1, so the editor codes 1000 to 2001 never enter this switch; they are
		// checked below, whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAG_REQUEST_ALBUM:
				if (data != null) {
					@SuppressWarnings("unchecked")
					ArrayList<PhotoItem> tempPhotoList = (ArrayList<PhotoItem>) data.getSerializableExtra("photoItems");
					// More than one photo shows a tip and returns; an empty list does nothing.
					if (tempPhotoList.size() > 1) {
						ActivityUtils.showTip("只能选择一张图片!", false);
						return;
					} else if (tempPhotoList.size() == 1) {
						mCurrentPhotoFile = new File(tempPhotoList.get(0).getPhotoPath());
						doCropPhoto(mCurrentPhotoFile);
					}
				}
				break;
			case TAG_REQUEST_CAMERA:
				// Crops only if the camera actually wrote the file.
				File image = new File(mCurrentPhotoFile.getAbsolutePath());
				if (image.isFile()) {
					doCropPhoto(mCurrentPhotoFile);
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					// The crop returns the bitmap inline because of "return-data"; it is saved to
					// disk so submitDate has a file to upload.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					mCurrentPhotoFile = new File(savePicToSdcard(bitmap));
					if (bitmap != null) {
						img_head.setImageBitmap(bitmap);
					}
				}
				break;
			default:
				break;
			}

		}
		// The name and address editors return their values in "key_edit_name" and
		// "key_edit_address"; an empty or blank value leaves the field unchanged.
		if (resultCode == 1000) {// 姓名
			if (data != null) {
				String data1 = data.getStringExtra("key_edit_name").toString().trim();
				if (!TextUtils.isEmpty(data1))
					tv_name.setText(data1);
			}

		} else if (resultCode == 1001) {// 地址
			if (data != null) {
				String data1 = data.getStringExtra("key_edit_address").toString().trim();
				if (!TextUtils.isEmpty(data1))
					tv_address.setText(data1);
			}
		} else if (resultCode == 2000) {
			tv_gender.setText("男");
		} else if (resultCode == 2001) {
			tv_gender.setText("女");
		}

	}

	/**
	 * Writes bmp as a JPEG at quality 100 under tq_clue/cache/image, on external storage when it
	 * is mounted and otherwise in the app files directory. Returns the path, or an empty string if
	 * bmp is null or writing fails.
	 */
	public String savePicToSdcard(Bitmap bmp) {
		String pathName = "";
		String pathDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			pathDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tq_clue/cache/image";
		} else {
			pathDir = getFilesDir().getAbsolutePath() + File.separator + "tq_clue/cache/image";
		}

		File file = new File(pathDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
		// The name has one-second resolution, so two saves in the same second share a file, and
		// FileOutputStream overwrites the earlier one.
		String fileNamePrefix = fileNameDateFormat.format(new Date(System.currentTimeMillis()));
		String fileName = fileNamePrefix + ".jpg";
		if (bmp != null) {
			String filePath = pathDir + "/" + fileName;
			File destFile = new File(filePath);
			try {
				OutputStream outStream = new FileOutputStream(destFile);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
				pathName = filePath;
			} catch (IOException e) {
				pathName = "";
			}
		}
		return pathName;
	}

	/**
	 * Any exception thrown while launching the crop, such as no activity handling the action,
	 * shows a failure tip instead.
	 */
	private void doCropPhoto(File f) {
		try {
			Uri originalUri = Uri.fromFile(f);
			Intent intent = getCropImageIntent(originalUri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

		} catch (Exception e) {
			ActivityUtils.showTip(R.string.error_action_failure);
		}
	}

	/**
	 * Builds a crop intent with a square aspect and a 250 by 250 output, with the bitmap returned
	 * in the result extras rather than written to a file.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("circleCropString", true);
		intent.putExtra("crop", "false");
		intent.putExtra("aspectX", 100);
		intent.putExtra("aspectY", 100);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("return-data", true);
		return intent;
	}
}
