/*
 * Collects string fields and files in a buffer, can first swap each file for a compressed copy,
 * then posts them as an OkHttp multipart form on an AsyncTask. The order is: add bodies, then call
 * postData or uploadFile. uploadFile makes a new builder and task. onPreExecute turns the buffer
 * into parts, and doInBackground posts them. Progress callbacks from ProgressRequestBody2 are
 * published to the UI thread and passed to overridable hooks. Completion or cancellation clears
 * the shared buffer and counters so the instance can be reused.
 */
package com.aldelin.mobile.library.util;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.aldelin.mobile.library.framework.internet.OkHttpClientManager;
import com.aldelin.mobile.library.framework.internet.OkHttpComment;
import com.aldelin.mobile.library.framework.internet.URLManager;
import com.aldelin.mobile.library.framework.internet.component.OkNameValueObject;
import com.aldelin.mobile.library.framework.internet.okhttp.ProgressRequestBody2;
import com.aldelin.mobile.library.log.Debug;
import com.aldelin.mobile.library.util.compressor.FileCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class OkFileUploader {
	/**
	 * A progress update whose first value equals this marker is treated as "file finished", and
	 * its second value is then the remaining file count.
	 */
	protected final int FILE_UPLOADED_TAG = -1;
	/**
	 * Positions in mEntityBuffer of the File entries, in buffer order, so compressed paths can be
	 * mapped back by position.
	 */
	List<Integer> mFileEntityIndex;
	/**
	 * 准备上传的数据队列
	 */
	private List<OkNameValueObject<String, Object>> mEntityBuffer = new ArrayList<OkNameValueObject<String, Object>>();

	/**
	 * Counts files added through addFileBody; onUploaded decrements it as each file finishes.
	 */
	private int mFileCount;
	private long mTotalFileLength = 0;
	private MultipartBuilder multipartEntityBuilder;
	private UploadTask mUTask;

	public OkFileUploader() {

	}

	public OkFileUploader addMap(Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
				Log.e("OkHttpClientManager:addMap", entry.getKey() + "=" + entry.getValue());
				// Going through addStringBody means a null key is dropped and a null value is sent
				// as "".
				addStringBody(entry.getKey(), entry.getValue());
			}
		} else
			return this;
		return this;
	}

	public void uploadFile(String url, String key, File f, Object tag) {
		// If the file is invalid it is only logged, and the upload still starts without it.
		addFileBody(key, f);
		uploadFile(url, tag);
	}

	public void uploadFile(String url, Object tag) {
		// The builder must exist before execute, because onPreExecute adds the parts to it.
		multipartEntityBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
		mUTask = new UploadTask(tag);
		mUTask.execute(url);
	}

	public void postData(int resId, FileCompressor compressor, boolean appendRandom) {
		postData(resId, compressor, appendRandom, null);
	}

	public void postData(int resId, FileCompressor compressor, boolean appendRandom, Object tag) {
		postData(URLManager.getRealUrl(Utils.getString(resId)), compressor, appendRandom, tag);
	}

	public void abort() {
		// AsyncTask cancellation routes to onCancelled instead of onPostExecute, which clears the
		// buffer and never calls onUploadCompletely.
		mUTask.cancel(true);
	}

	public void postData(String strUrl, FileCompressor compressor, boolean appendRandom) {
		postData(strUrl, compressor, appendRandom, null);
	}

	public void postData(final String strUrl, FileCompressor compressor, boolean appendRandom, final Object tag) {
		if (compressor != null) {
			compressor.setOnFileCompressedListener(new FileCompressor.OnFileCompressedListener() {

				@Override
				public void onCompressed(List<String> filePath) {
					int size = filePath.size();
					// If the counts differ, no upload starts and onUploadCompletely is never
					// called.
					if (size != mFileEntityIndex.size()) {
						return;
					}

					// Replace each original file entry with its compressed file
					int i = 0;
					// Removing and re-adding at the same index keeps later indices valid. Example:
					// buffer [a, f1, b, f2] has indices [1, 3]; results [c1, c2] give [a, c1, b,
					// c2]. mFileCount stays right because entries are swapped one for one.
					for (Integer index : mFileEntityIndex) {
						String key = mEntityBuffer.remove(index.intValue()).getName();
						File f = new File(filePath.get(i++));
						mEntityBuffer.add(index, new OkNameValueObject<String, Object>(key, f));
					}
					uploadFile(strUrl, tag);

				}
			});
			mFileEntityIndex = new ArrayList<Integer>();

			List<String> filePath = new ArrayList<String>();
			int i = 0;
			// i counts every entry, not only files, so each index is a true buffer position.
			for (OkNameValueObject<String, Object> param : mEntityBuffer) {
				if (param.getValue() instanceof File) {
					filePath.add(((File) param.getValue()).getAbsolutePath());
					mFileEntityIndex.add(i);
				}
				i++;
			}
			// Compression runs asynchronously, and the upload starts from the listener once it
			// finishes.
			compressor.startCompress(filePath);
		} else {
			uploadFile(strUrl, tag);
		}
	}

	public OkFileUploader addFileBody(String key, File file) {
		// Only existing regular files are queued; otherwise the chain simply continues.
		if (file != null && file.isFile() && file.exists()) {
			mEntityBuffer.add(new OkNameValueObject<String, Object>(key, file));
			mFileCount++;
		} else {
			Debug.Log(new FileNotFoundException("The file " + ((file != null) ? file.getName() : "") + " for uploading is not found"));
		}
		return this;
	}

	public OkFileUploader addStringBody(String key, String content) {
		Log.e("OkHttpClientManager:addStringBody", key + "=" + content);
		if (key != null) {
			try {
				if (content == null) {
					content = "";
				}

				mEntityBuffer.add(new OkNameValueObject<String, Object>(key, content));

			} catch (Exception ex) {
				Debug.Log(ex);
			}
		}

		return this;
	}

	/**
	 * Removes only the first entry whose name equals key.
	 */
	public OkFileUploader removeContentBody(String key) {
		if (mEntityBuffer == null || mEntityBuffer.size() <= 0) {
			return this;
		}
		OkNameValueObject<String, Object> rmN = null;
		for (OkNameValueObject<String, Object> n : mEntityBuffer) {
			if (n != null && n.getName() != null && n.getName().equals(key)) {
				rmN = n;
				break;
			}
		}
		if (rmN != null) {
			mEntityBuffer.remove(rmN);
		}
		return this;
	}

	/**
	 * UI thread
	 */
	public abstract void onPreUpload();

	public abstract void onUploadCompletely(boolean hasErrorCaught, String result);

	/**
	 * Called after completion and on cancel; mFileEntityIndex is left as is and rebuilt by the
	 * next compressed post.
	 */
	public void reset() {
		mEntityBuffer.clear();
		mFileCount = 0;
		mTotalFileLength = 0;
	}

	// --------------------Protected Method--------------------//
	protected void onFilePreUpload(long size, int fileCount) {
	}

	protected void onFileUploading(File file, long totalLength, long uploadedLength, int fileIndex) {

	}

	protected void onFileUploaded(File file, int currentFileCount) {

	}

	// ----------------Private Classes-----------------------
	private final class UploadTask extends AsyncTask<String, Integer, String> implements ProgressRequestBody2.OnFileUploadingListener {
		/**
		 * 1-based number of the file now uploading, advanced in beforeFileUploaded before its
		 * bytes are sent.
		 */
		int mIndex;
		File mCurrentUploadingFile;
		/**
		 * Set by doUpload on unexpected status codes or exceptions and reported in onPostExecute.
		 */
		boolean mIsErrorCaught;
		Object tag = null;

		public UploadTask(Object t) {
			tag = t;
		}

		@Override
		protected void onCancelled() {
			Debug.print("#Upload task canceled");
			reset();
		}

		@Override
		protected void onPreExecute() {
			onPreUpload();
			// Runs on the UI thread before doInBackground, filling the builder and computing
			// mTotalFileLength so onFilePreUpload receives the total byte size.
			readEntityFromBuffer();
			if (mFileCount > 0) {
				mIndex = 0;
				onFilePreUpload(mTotalFileLength, mFileCount);
			}
		}

		@Override
		public void beforeFileUploaded(File file) {
			mIndex++;
			mCurrentUploadingFile = file;
		}

		@Override
		protected String doInBackground(String... urls) {

			return doUpload(urls[0], tag);
		}

		@Override
		public void onUploading(final File file, long totalLength, long uploadedLength) {
			// Called off the UI thread; publishProgress hands (total, uploaded) to
			// onProgressUpdate on the UI thread.
			publishProgress((int) totalLength, (int) uploadedLength);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The first value tells byte progress apart from a file-finished notice.
			if (progress[0] != FILE_UPLOADED_TAG) {
				onFileUploading(mCurrentUploadingFile, progress[0], progress[1], mIndex);
			} else {
				onFileUploaded(mCurrentUploadingFile, progress[1]);
			}
		}

		@Override
		public void onUploaded(File file) {
			// Example with 3 files: after the first finishes, mFileCount is 2, so onFileUploaded
			// receives 2.
			--mFileCount;
			publishProgress(FILE_UPLOADED_TAG, mFileCount);
		}

		@Override
		protected void onPostExecute(String html) {
			Debug.d("htmlAccess", html);
			// The buffer is cleared before the callback, so the callback can queue new bodies for
			// another upload.
			reset();
			onUploadCompletely(mIsErrorCaught, html);
		}

		// ---------------Private Method-----------------------
		public void setCommParams() {
			// These fields are appended to the buffer on every run, after the caller's entries,
			// and are removed by reset afterwards.
			OkFileUploader.this.addStringBody("tqmobile", "true");
			String ver = ActivityUtils.getLocalVersion();
			OkFileUploader.this.addStringBody("android_appversion", ver);
		}

		private void readEntityFromBuffer() {
			// Reset here so a reused uploader does not add to an old total.
			mTotalFileLength = 0;
			setCommParams();
			for (OkNameValueObject<String, Object> entry : mEntityBuffer) {
				if (entry.getValue() instanceof File) {
					File f = (File) entry.getValue();
					String filename = f.getName();
					mTotalFileLength += f.length();

					RequestBody fileBody = RequestBody.create(MediaType.parse(OkHttpClientManager.guessMimeType(filename)), f);
					ProgressRequestBody2 mProgressRequestBody2 = new ProgressRequestBody2(fileBody, f);
					mProgressRequestBody2.setOnFileUploadingListener(this);
					// Field names holding Chinese characters are URL-encoded in the header; the
					// filename is inserted unchanged.
					if (MoreUtils.hasChineseChar(entry.getName()))
						multipartEntityBuilder.addPart(
								Headers.of("Content-Disposition", "form-data; name=\"" + URLEncoder.encode(entry.getName()) + "\"; filename=\"" + filename + "\""),
								mProgressRequestBody2);

					else
						multipartEntityBuilder.addPart(
								Headers.of("Content-Disposition", "form-data; name=\"" + entry.getName() + "\"; filename=\"" + filename + "\""),
								mProgressRequestBody2);
				} else {

					// String parts get no media type, only a Content-Disposition header naming the
					// field.
					RequestBody mRequestBody = RequestBody.create(null, (String) entry.getValue());
					multipartEntityBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + entry.getName() + "\""), mRequestBody);
				}

			}
		}

		private String doUpload(String url, Object tag) {
			String html = null;
			if (mEntityBuffer.size() == 0) {
				Debug.print("No data for uploading, cancel");
			} else {
				echo(url.toString());
				try {
					Request request;
					RequestBody requestBody = multipartEntityBuilder.build();
					Request.Builder reqbuilder = new Request.Builder().url(url);
					// A null tag is replaced with an empty string before it is set on the request.
					if (tag == null) {
						tag = "";

					}
					request = reqbuilder.post(requestBody).tag(tag).build();
					Response response;
					// A blocking call, allowed here because doInBackground runs on a worker
					// thread.
					response = OkHttpClientManager.getClinet().newCall(request).execute();
					if (response != null) {
						// Codes other than 200 and 502 return null and mark an error.
						if (response.code() == 200) {
							html = OkHttpClientManager.parseResponse(response);
							Log.e("OkHttpClientManager", html);
						} else {
							// A 502 counts as success, with the result "true" and no error flag;
							// any other code leaves html null and marks an error.
							if (response.code() == 502) {
								Log.e("OkHttpClientManager", "doUpload errcode=502");
								html = "true";
							} else {
								mIsErrorCaught = true;
							}
						}
					}
				} catch (Exception e) {
					Debug.Log(e);
					// The returned text comes from processException, so onUploadCompletely still
					// receives a string along with the error flag.
					mIsErrorCaught = true;
					html = OkHttpComment.processException(e);
				}
			}
			return html;
		}
	}

	/**
	 * Logs the URL with string fields as a query string and skips files; for example, entries a=1,
	 * a file, then b=2 give "url?a=1&b=2".
	 */
	private void echo(String url) {
		StringBuilder sb = null;

		for (OkNameValueObject<String, Object> entry : mEntityBuffer) {

			if (entry.getValue() instanceof String) {
				if (sb == null) {
					sb = new StringBuilder();
					sb.append("?");
				} else
					sb.append("&");
				String value = (String) entry.getValue();
				sb.append(entry.getName()).append("=").append(value);
			}
		}

		Log.e("OkHttpClientManager11111111111", url + (sb == null ? "" : sb.toString()));
	}
}
