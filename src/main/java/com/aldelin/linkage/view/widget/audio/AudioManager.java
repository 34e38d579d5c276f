/*
 * Records microphone audio into an mp3 file named after the current time inside one directory,
 * using a RecMicToMp3 encoder. getInstance hands out a single shared instance. prepareAudio
 * creates the directory, starts the encoder on a new path and then notifies the listener.
 * Afterwards release stops the encoder, cancel stops it and deletes the file, and getVoiceLevel
 * turns the encoder's amplitude into a level.
 */
package com.aldelin.linkage.view.widget.audio;

import android.os.Handler;
import android.text.TextUtils;

import com.aldelin.linkage.common.devices.RecMicToMp3;
import com.aldelin.mobile.library.util.TimeUtils;

import java.io.File;

/**
 * 录音管理类Manager，生成录音的路径
 */
public class AudioManager {

	private RecMicToMp3 mRecMicToMp3;
	private String mDir;
	private String mCurrentFilePath;

	/**
	 * Shared instance; once it exists, later getInstance calls return it and ignore their dir
	 * argument.
	 */
	private static AudioManager mAudioManager;
	private boolean isPrepared;

	public AudioManager(String dir) {
		this.mDir = dir;
	}

	public interface AudioStateListener {
		public void wellPrepared();
	}

	private AudioStateListener listener;

	public void setAudioStateListener(AudioStateListener listener) {
		this.listener = listener;
	}

	/**
	 * 采用单例模式，返回一个AudioManager对象
	 */
	public static AudioManager getInstance(String dir) {
		if (mAudioManager == null) {
			synchronized (AudioManager.class) {
				if (mAudioManager == null) {
					mAudioManager = new AudioManager(dir);
				}
			}
		}
		return mAudioManager;
	}

	public void prepareAudio() {
		prepareAudio(null);
	}
	
	/**
	 * 录音将会要做的工作
	 */
	public void prepareAudio(Handler handler) {
		try {
			// 判断路径是否存在，不存在则创建
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Cleared before starting, so getVoiceLevel reports level 1 during setup. It turns
			// true, and the listener is called, only if start returns without throwing.
			isPrepared = false;
			// 设置录音保存路径
			String fileName = TimeUtils.getSimpleDate("yyyy_MM_dd HH_mm_ss")+ ".mp3";
			File file = new File(dir, fileName);
			mCurrentFilePath = file.getAbsolutePath();
			mRecMicToMp3 = new RecMicToMp3(mCurrentFilePath, 8000);
			if(handler != null) {
				mRecMicToMp3.setHandle(handler);
			}
			mRecMicToMp3.start();
			isPrepared = true;
			// 准备结束
			if (listener != null) {
				listener.wellPrepared();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void release() {
 		mRecMicToMp3.stop();
	}

	public void cancel() {
		release();
		// Clearing the path makes getRecordFilPath return null until the next prepareAudio.
		if(!TextUtils.isEmpty(mCurrentFilePath)) {
			File file = new File(mCurrentFilePath);
			file.delete();
			mCurrentFilePath = null;
		}
		
	}

	/**
	 * 根据当前最大振幅计算音量等级
	 */
	public int getVoiceLevel(int maxLevel) {
		try {
			if (isPrepared) {
				// Scales amplitude by maxLevel over 32768 and adds 1: amplitude 16384 with
				// maxLevel 7 gives 114688 / 32768 = 3, so level 4.
				return mRecMicToMp3.getMaxAmplitude() * maxLevel / 32768 + 1;
			}
		} catch (Exception e) {

		}
		return 1;
	}

	/**
	 * 获取录音的文件路径
	 */
	public String getRecordFilPath() {
		return mCurrentFilePath;
	}
}
