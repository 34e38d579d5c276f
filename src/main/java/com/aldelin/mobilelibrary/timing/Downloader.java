package com.aldelin.mobilelibrary.timing;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download started by {@link Timing}. The bytes go into "&lt;name&gt;.tmp" beside the target
 * file, which gets the target name only when the whole file is in, so a stopped or failed
 * download never leaves a partial file under the target name. {@link #cancel()} stops the
 * download and keeps the bytes saved so far; {@link #resume()} asks the server for the rest with
 * an HTTP Range header.
 */
public class Downloader {

	/**
	 * One client and one main-thread handler serve all downloads.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final String url;
	private final HttpUrl httpUrl;
	private final File file;
	private final File tempFile;
	private final DownloadListener listener;
	/**
	 * The running call; null while no download runs. Cleared on the main thread together with
	 * the last callback of a run, so resume() called from a callback starts a new run.
	 */
	private Call call;
	/**
	 * Volatile because the main thread sets it while the download loop on okhttp's thread reads
	 * it.
	 */
	private volatile boolean canceled;
	/**
	 * -1 while the size is unknown; like current, it is written on the download thread.
	 */
	private long target = -1;
	private long current;

	Downloader(String url, String saveDir, DownloadListener listener) {
		this.url = url;
		this.listener = listener;
		httpUrl = HttpUrl.parse(url);
		if (httpUrl != null) {
			List<String> segments = httpUrl.pathSegments();
			// okhttp's pathSegments is never empty, so a last segment always exists; it becomes
			// the file name.
			file = new File(saveDir, segments.get(segments.size() - 1));
			tempFile = new File(file.getPath() + ".tmp");
		} else {
			file = null;
			tempFile = null;
		}
	}

	/**
	 * Downloads the whole file, dropping bytes left behind by an earlier download of it.
	 */
	void start() {
		if (tempFile != null) {
			// A fresh start must not append to an older partial file.
			tempFile.delete();
		}
		resume();
	}

	/**
	 * Stops the download; the listener hears onError with the bytes saved so far.
	 */
	public void cancel() {
		canceled = true;
		// The flag is set first, so failed() reports the stop through onError rather than
		// onException. With no run active, only the next resume clears it.
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * Continues a stopped or failed download from the bytes already saved. Does nothing while the
	 * download runs.
	 */
	public void resume() {
		if (call != null) {
			return;
		}
		// A new run clears any earlier stop.
		canceled = false;
		if (httpUrl == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onException(new TimedException("下载地址无效: " + url));
				}
			});
			return;
		}
		// Continues after the saved bytes, or from 0 when there is no .tmp file. For example, 1000
		// saved bytes send "bytes=1000-".
		current = tempFile.length();
		Request.Builder builder = new Request.Builder().url(httpUrl);
		if (current > 0) {
			builder.header("Range", "bytes=" + current + "-");
		}
		// Posted before the call is queued, so onStart reaches the listener before any progress
		// does.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(url);
			}
		});
		// Set before enqueue, so a second resume() returns early while this run is alive.
		call = client.newCall(builder.build());
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				failed(e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				// save runs on okhttp's thread; anything it throws, including from the listener,
				// goes to failed().
				try {
					save(response);
				} catch (Throwable e) {
					failed(e);
				} finally {
					response.close();
				}
			}
		});
	}

	/**
	 * Runs on the download thread: writes the body, renames the file, then runs the listener's
	 * background step and posts the result.
	 */
	private void save(Response response) throws Throwable {
		if (!response.isSuccessful()) {
			throw new TimedException("服务器错误 " + response.code());
		}
		// A server that ignores the Range header sends the whole file again (200, not 206).
		boolean append = response.code() == 206;
		// A 200 response rewrites the .tmp file from byte 0.
		if (!append) {
			current = 0;
		}
		long length = response.body().contentLength();
		// Whole size is saved plus remaining: 1000 saved bytes and a 500-byte body give 1500.
		target = length < 0 ? -1 : current + length;

		InputStream in = response.body().byteStream();
		OutputStream out = new FileOutputStream(tempFile, append);
		try {
			byte[] buffer = new byte[8192];
			int percent = -1;
			int count;
			while (!canceled && (count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				current += count;
				// An unknown size shows 0% until the end. With a known size, 750 of 1500 gives 50.
				int newPercent = target > 0 ? (int) (current * 100 / target) : 0;
				// Posts only on a change, so a known size gives at most 101 updates.
				if (newPercent != percent) {
					percent = newPercent;
					postProgress(target, current, percent);
				}
			}
		} finally {
			// Closed even on a stop, so the bytes written stay for resume().
			out.close();
		}
		if (canceled) {
			// A stop is reported through failed(), and the .tmp file keeps its name.
			throw new IOException("Canceled");
		}
		// The size was unknown, so the count read becomes the size and a final 100% is posted.
		if (target < 0) {
			target = current;
			postProgress(target, current, 100);
		}
		// The target name appears only once the whole file is in.
		if (!tempFile.renameTo(file)) {
			throw new TimedException("无法保存文件 " + file);
		}

		final DownloadRequest request = new DownloadRequest(url, file);
		// Runs on the download thread; if it throws, onComplete is skipped and failed() handles
		// the error.
		listener.onFileReady(file, request);
		handler.post(new Runnable() {
			@Override
			public void run() {
				call = null;
				listener.onComplete(file, request);
			}
		});
	}

	private void postProgress(final long target, final long current, final int percent) {
		// The values are passed in rather than read from the fields, because the loop keeps
		// changing the fields after posting.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onProgress(target, current, percent);
			}
		});
	}

	/**
	 * Runs on the download thread: reports a cancelled download as stopped, anything else as an
	 * exception.
	 */
	private void failed(Throwable e) {
		// Snapshot taken on the download thread, before the main thread runs the callback.
		final long target = this.target;
		final long current = this.current;
		final TimedException error;
		// A stop wins over the error it caused, such as the IOException from a cancelled call.
		if (canceled) {
			error = null;
		} else if (e instanceof TimedException) {
			error = (TimedException) e;
		} else {
			// Other errors are wrapped, so the listener only ever sees a TimedException.
			error = new TimedException("下载失败", e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				call = null;
				if (error == null) {
					listener.onError(url, target, current);
				} else {
					listener.onException(error);
				}
			}
		});
	}

	/**
	 * Hears about a download started by
	 * {@link Timing#start(String, String, Downloader.DownloadListener)}. Every method runs on the
	 * main thread except {@link #onFileReady(File, DownloadRequest)}.
	 */
	public interface DownloadListener {

		/**
		 * The download starts, or starts again after {@link #resume()}.
		 */
		void onStart(String url);

		/**
		 * @param target  the size of the whole file in bytes, -1 while unknown
		 * @param current the bytes saved so far
		 * @param percent current of target, 0 to 100
		 */
		void onProgress(long target, long current, int percent);

		/**
		 * The download was stopped by {@link #cancel()}; the bytes saved so far are kept for
		 * {@link #resume()}.
		 */
		void onError(String url, long target, long current);

		/**
		 * The whole file is saved. Runs on the download thread, before
		 * {@link #onComplete(File, DownloadRequest)}; whatever it throws ends the download with
		 * {@link #onException(TimedException)} instead.
		 */
		void onFileReady(File file, DownloadRequest request) throws Throwable;

		/**
		 * The whole file is saved and {@link #onFileReady(File, DownloadRequest)} returned.
		 */
		void onComplete(File file, DownloadRequest request);

		void onException(TimedException e);
	}

	/**
	 * {@link com.aldelin.mobilelibrary.timing.DownloadRequest} as named for
	 * {@link DownloadListener}.
	 */
	public static class DownloadRequest extends com.aldelin.mobilelibrary.timing.DownloadRequest {

		public DownloadRequest(String url, File file) {
			super(url, file);
		}
	}
}
