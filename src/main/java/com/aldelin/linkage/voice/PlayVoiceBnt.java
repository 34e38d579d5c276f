package com.aldelin.linkage.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.aldelin.linkage.R;

/**
 * Voice button of an item: a tap plays its voice through VoiceManager, a second tap stops it.
 * changeSkin shows the idle or the playing image.
 */
public class PlayVoiceBnt extends ImageView implements VoiceManager.IPlayView, View.OnClickListener {

	private VoiceManager.VoiceModel voiceModel;

	public PlayVoiceBnt(Context context) {
		this(context, null);
	}

	public PlayVoiceBnt(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		changeSkin();
	}

	public void setVoiceModel(VoiceManager.VoiceModel voiceModel) {
		this.voiceModel = voiceModel;
	}

	@Override
	public void changeSkin() {
		setImageResource(VoiceManager.instance().isPlaying(voiceModel)
				? R.drawable.record_sound_playing : R.drawable.record_sound_play);
	}

	@Override
	public void onClick(View v) {
		if (voiceModel == null) return;
		VoiceManager manager = VoiceManager.instance();
		if (manager.isPlaying(voiceModel)) {
			manager.stopPlay();
		} else {
			manager.play(getContext(), voiceModel, this);
		}
	}
}
