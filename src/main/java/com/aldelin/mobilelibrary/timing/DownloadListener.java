package com.aldelin.mobilelibrary.timing;

import java.io.File;

/**
 * Hears about a download started by {@link Timing#start(String, String, DownloadListener)}; the
 * same events as {@link Downloader.DownloadListener} under other names. Every method runs on the
 * main thread except {@link #onComplete(File, DownloadRequest)}.
 */
public interface DownloadListener {

	/**
	 * The download starts, or starts again after {@link Downloader#resume()}.
	 */
	void onStart(String url);

	/**
	 * @param target  the size of the whole file in bytes, -1 while unknown
	 * @param current the bytes saved so far
	 * @param percent current of target, 0 to 100
	 */
	void onProgress(long target, long current, int percent);

	/**
	 * The download was stopped by {@link Downloader#cancel()}; the bytes saved so far are kept
	 * for {@link Downloader#resume()}.
	 */
	void onStopped(String url, long target, long current);

	/**
	 * The whole file is saved. Runs on the download thread, before
	 * {@link #onSuccess(File, DownloadRequest)}; whatever it throws ends the download with
	 * {@link #onFailure(TimedException)} instead.
	 */
	void onComplete(File file, DownloadRequest request) throws Throwable;

	/**
	 * The whole file is saved and {@link #onComplete(File, DownloadRequest)} returned.
	 */
	void onSuccess(File file, DownloadRequest request);

	/**
	 * Every end other than a stop or a success: a bad address, no connection, a status other than
	 * 2xx, an unwritable file, or an error thrown by onComplete. Runs on the main thread.
	 */
	void onFailure(TimedException e);
}
