/*
 * Plays one voice clip named by path, serving it from a "voice" folder under the app cache when a
 * copy is there and otherwise downloading it through Timing into that folder first. Both routes
 * end in playFile(), which drives a single lazily created MediaPlayer. The playing and downloading
 * flags stop a second play() from overlapping the first, and stopped lets stop() suppress playback
 * of a download that finishes later. The optional PlayListener gets onPrepared when playback
 * starts, onFinish on completion or stop(), and onFail on download, prepare or player errors.
 */
package com.aldelin.linkage.media;

import android.media.MediaPlayer;

import com.aldelin.linkage.App;
import com.aldelin.mobilelibrary.timing.Timing;
import com.aldelin.mobilelibrary.timing.TimedException;
import com.aldelin.mobilelibrary.timing.DownloadListener;
import com.aldelin.mobilelibrary.timing.DownloadRequest;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private boolean playing = false;
	private boolean downloading = false;
	private boolean stopped = false;
	private MediaPlayer mediaPlayer;
	private final String path;
	private PlayListener listener;
	File cacheDir = new File(App.getApplication().getBaseCacheDir().getAbsolutePath() + File.separator + "voice" + File.separator);

	public AudioPlayer(String path) {
		this.path = path;
		if (!cacheDir.exists()) cacheDir.mkdirs();
	}

	public void setListener(PlayListener listener) {
		this.listener = listener;
	}

	public void play() {
		stopped = false;
		if(downloading || playing) return;
		// The cache name keeps the last separator, so "a/b/c.mp3" gives "/c.mp3", which File
		// resolves inside cacheDir; a path with no separator makes lastIndexOf return -1 and
		// substring throw.
		File cache = new File(cacheDir, path.substring(path
				.lastIndexOf(File.separator)));
		if (cache.exists() && cache.isFile()) {
			playFile(cache);
		} else { // 缓存没有，下载
			download(cacheDir);
		}
	}

	public void stop() {
		stopped = true;
		playing = false;
		// Listeners get onFinish on every stop(), even when nothing was playing or a download was
		// still running.
		notifyCompletion();
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return (mediaPlayer != null && mediaPlayer.isPlaying()) ? mediaPlayer
				.getCurrentPosition() : 0;
	}

	public String getPath() {
		return path;
	}

	private void download(File folder) {
		downloading = true;
		Timing.start(path, folder.getAbsolutePath(),
				new DownloadListener() {
					@Override
					public void onStopped(String url, long bytes, long amount) {
						downloading = false;
					}

					@Override
					public void onStart(String path) {
					}

					@Override
					public void onSuccess(File downloadedFile, DownloadRequest task) {
						downloading = false;
						// stop() does not touch the download itself, so this check is what keeps a
						// stopped clip silent once its file arrives.
						if (!stopped) {
							playFile(downloadedFile);
						}
					}

					@Override
					public void onComplete(File file, DownloadRequest task)
							throws Throwable {
						downloading = false;
					}

					@Override
					public void onFailure(TimedException e) {
						downloading = false;
						notifyError();
					}

					@Override
					public void onProgress(long downloadedSize,
					              long totalSize, int downloadSpeed) {
					}
				});
	}

	private void playFile(File file) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}

		try {
			// A clip already playing is left alone; a second call does not restart it.
			if (mediaPlayer.isPlaying())
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// reset() returns the reused player to its idle state, which setDataSource() requires
			// after an earlier clip.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
			playing = true;
			// Both listener arguments receive path, not the local file.
			notifyStart(path);
		} catch (IOException e) {
			e.printStackTrace();
			notifyError();
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		playing = false;
		notifyCompletion();
	}

	/**
	 * The field is nulled so the next playFile() builds a fresh MediaPlayer.
	 */
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void notifyError() {
		if (listener != null) {
			listener.onFail(path);
		}
	}

	private void notifyCompletion() {
		if (listener != null) {
			listener.onFinish(path);
		}
	}

	private void notifyStart(String url) {
		if (listener != null) {
			listener.onPrepared(path, url);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		notifyError();
		// Returning false makes MediaPlayer also call onCompletion, so listeners see onFail
		// followed by onFinish.
		return false;
	}

	public interface PlayListener {
		void onFinish(String url);
		void onPrepared(String url, String localPath);
		void onFail(String url);
	}
}
