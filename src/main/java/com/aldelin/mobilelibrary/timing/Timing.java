package com.aldelin.mobilelibrary.timing;

import java.io.File;

/**
 * Starts file downloads.
 */
public class Timing {

	/**
	 * Downloads url on a background thread into saveDir, under the last segment of the url's
	 * path. A file of that name already in saveDir is replaced once the download completes.
	 */
	public static Downloader start(String url, String saveDir, Downloader.DownloadListener listener) {
		// start() deletes any .tmp file, so every download from Timing begins at byte 0.
		Downloader downloader = new Downloader(url, saveDir, listener);
		downloader.start();
		return downloader;
	}

	/**
	 * Same as {@link #start(String, String, Downloader.DownloadListener)}, reporting to a
	 * {@link DownloadListener}.
	 */
	public static Downloader start(String url, String saveDir, final DownloadListener listener) {
		// The names shift: onError goes to onStopped, onFileReady to onComplete, onComplete to
		// onSuccess, and onException to onFailure.
		return start(url, saveDir, new Downloader.DownloadListener() {
			@Override
			public void onStart(String url) {
				listener.onStart(url);
			}

			@Override
			public void onProgress(long target, long current, int percent) {
				listener.onProgress(target, current, percent);
			}

			@Override
			public void onError(String url, long target, long current) {
				listener.onStopped(url, target, current);
			}

			@Override
			public void onFileReady(File file, Downloader.DownloadRequest request) throws Throwable {
				// Still on the download thread; a throw here fails the download.
				listener.onComplete(file, request);
			}

			@Override
			public void onComplete(File file, Downloader.DownloadRequest request) {
				listener.onSuccess(file, request);
			}

			@Override
			public void onException(TimedException e) {
				listener.onFailure(e);
			}
		});
	}
}
