/*
 * Plays one sound at a time through a single static MediaPlayer shared by every caller. play()
 * reuses or creates the player, installs the caller's completion and error listeners, and either
 * prepares an http URL asynchronously and starts it when prepared, or prepares a local path
 * synchronously and starts at once. pause() and resume() coordinate through the paused flag, and
 * the query methods return 0 unless the player is playing.
 */
package com.aldelin.linkage.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.aldelin.linkage.App;
import com.aldelin.linkage.R;
import com.aldelin.linkage.util.ToastUtil;
import com.aldelin.mobilelibrary.util.NetworkUtils;

public class SoundPlayer {

	private static MediaPlayer player;
	private static boolean paused;

	public interface FailListener {
		void onFail();
	}
	
	/**
	 * 播放音频，http地址使用异步方式准备并播放
	 * 
	 * @param context
	 * @param path
	 * @param listener
	 * @param failListener
	 */
	public static void play(final Context context, final String path,
	                        final MediaPlayer.OnCompletionListener listener, final FailListener failListener) {
		try {
			paused = false;
			if(player == null) {
				player = new MediaPlayer();
			} else {
				player.reset();
			}
			// failListener is called without a null check here and below, so callers must pass
			// one.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
					// The error listener is set on every play call, so it reports to that
					// call's failListener.
					player.reset();
					failListener.onFail();
					return false;
				}
			});
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(listener);
			// Any path starting with "http", https included, takes the network branch.
			if(path.startsWith("http")) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Uri uri = Uri.parse(path);
					player.setDataSource(context, uri);
					player.prepareAsync();
					player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.start();
						}
					});
				} else {
					// With no network the failListener fires and a toast is shown; the player
					// stays reset and nothing is prepared.
					failListener.onFail();
					ToastUtil.showToast(App.getApplication(),
							R.string.errcode_network_unavailable);
				}
			} else {
				player.setDataSource(path);
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			// Failures from setDataSource() or prepare() land here.
			failListener.onFail();
			release();
		}
	}

	public static void pause() {
		if(player != null && player.isPlaying()) {
			player.pause();
			// Set only when something was actually playing, so resume() after an error or a new
			// play() does nothing.
			paused = true;
		}
	}
	
	public static void resume() {
		// paused is cleared on resume and on each new play call.
		if(player != null && paused) {
			player.start();
			paused = false;
		}
	}
	
	public static void release() {
		// The player is released and dropped only while playing; a paused or idle player is kept
		// for the next play().
		if(player != null && player.isPlaying()) {
			player.release();
			player = null;
		}
	}
	
	public static int getDuration() {
		return player != null && player.isPlaying() ? player.getDuration() : 0;
	}
	
	public static int getCurrentPosition() {
		return player != null && player.isPlaying() ? player.getCurrentPosition() : 0;
	}

}
