package com.aldelin.linkage.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.aldelin.linkage.media.SoundPlayer;

/**
 * Plays the voice attachments of the item screens one at a time, through SoundPlayer. The screens
 * forward their lifecycle here, and playback stops when a screen pauses or goes away.
 */
public class VoiceManager {

	private static VoiceManager instance;

	/** The model playing now, or null. */
	private VoiceModel playing;
	/** The view that started the playing model; it is told when playback ends. */
	private IPlayView playView;

	public static VoiceManager instance() {
		if (instance == null) {
			synchronized (VoiceManager.class) {
				if (instance == null) instance = new VoiceManager();
			}
		}
		return instance;
	}

	private VoiceManager() {
	}

	/**
	 * Stops any voice playing and plays this one; view shows the playing state until it ends.
	 */
	public void play(Context context, final VoiceModel model, IPlayView view) {
		stopPlay();
		playing = model;
		playView = view;
		SoundPlayer.play(context, model.voicePath, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				finish(model);
			}
		}, new SoundPlayer.FailListener() {
			@Override
			public void onFail() {
				finish(model);
			}
		});
		if (playView != null) playView.changeSkin();
	}

	/**
	 * True if a model with the same voice path is playing.
	 */
	public boolean isPlaying(VoiceModel model) {
		return model != null && playing != null && TextUtils.equals(playing.voicePath, model.voicePath);
	}

	public void stopPlay() {
		if (playing != null) {
			SoundPlayer.release();
			finish(playing);
		}
	}

	private void finish(VoiceModel model) {
		if (playing != model) return;
		playing = null;
		IPlayView view = playView;
		playView = null;
		if (view != null) view.changeSkin();
	}

	public void onCreate(IVoiceActivity activity) {
		// Nothing to set up: playback starts from a voice button.
	}

	public void onStart(IVoiceActivity activity) {
	}

	public void onResume(IVoiceActivity activity) {
	}

	public void onPause(IVoiceActivity activity) {
		stopPlay();
	}

	public void onSaveInstanceState(IVoiceActivity activity) {
		// Playback is not restored, so there is no state to save.
	}

	public void onStop(IVoiceActivity activity) {
		stopPlay();
	}

	public void onDestory(IVoiceActivity activity) {
		stopPlay();
	}

	/**
	 * One voice attachment: voicePath is what gets played (a URL or a local file), from where it
	 * came from, voiceId its file name.
	 */
	public static class VoiceModel {
		public String voicePath;
		public String from;
		public String voiceId;
	}

	/**
	 * A view that shows whether its voice is playing.
	 */
	public interface IPlayView {
		void changeSkin();
	}

	/**
	 * A screen that plays voices and forwards its lifecycle to the manager.
	 */
	public interface IVoiceActivity {
		VoiceManager getVoiceManager();

		/**
		 * The view showing this model on the screen, or null if there is none.
		 */
		IPlayView getRealView(VoiceModel voiceModel);
	}
}
