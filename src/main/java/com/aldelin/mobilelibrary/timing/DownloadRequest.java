package com.aldelin.mobilelibrary.timing;

import java.io.File;

/**
 * The download that produced a file: its address and the file it was saved to.
 */
public class DownloadRequest {

	/**
	 * Downloader passes the final file here, never the .tmp one.
	 */
	public final String url;
	public final File file;

	public DownloadRequest(String url, File file) {
		this.url = url;
		this.file = file;
	}
}
