/*
 * Process-wide holder for a single MP3 recording session. prepareAudio builds a timestamped file
 * path in a cache recording folder, stops any recorder still running and starts a new RecMicToMp3,
 * passing it the optional Handler. release stops recording but keeps the file, while cancel also
 * deletes the file and forgets its path. getRecordFilPath returns the latest session's path until
 * cancel clears it.
 */
package com.aldelin.linkage.recorder;

import android.os.Handler;
import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.mobilelibrary.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 管理音频录制
 *
 */
public class AudioManager {
	
	// 录音Mp3变换
	private RecMicToMp3 mRecMicToMp3;
	
	private String mDir;
	// 录音文件
	private String mCurrentFilePath;
	private boolean isPrepared;// 是否准备好
	private static AudioManager mAudioManager;
	
	public AudioManager() {
		File dir = StorageUtils.getDiskCachePath("linkage/temp/recording", App.getApplication());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mDir= dir.getAbsolutePath();
	}
	
	/**
	 * Creates the shared instance lazily and checks again inside the class lock, so concurrent
	 * first calls build only one.
	 */
	public static AudioManager getInstance() {
		if (mAudioManager == null) {
			synchronized (AudioManager.class) {
				if (mAudioManager == null) {
					mAudioManager = new AudioManager();
				}
			}
		}
		return mAudioManager;
	}
	/** recorder ready */
	public void prepareAudio() {
		
		prepareAudio(null);
	}
	
	public void prepareAudio(Handler aHandle) {
		try {
			File dir = new File(mDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Cleared first, so a failure below leaves it false; it becomes true only after the
			// recorder has started.
			isPrepared = false;
			File file = new File(dir, getTempFileName());
			mCurrentFilePath = file.getAbsolutePath();
			// 停止之前的录音
			if(mRecMicToMp3!=null&&mRecMicToMp3.isRecording()){
				// The previous recorder is stopped before its reference is replaced, otherwise it
				// would keep capturing with nothing left to stop it.
				mRecMicToMp3.stop();
			}
			
			mRecMicToMp3 = new RecMicToMp3(mCurrentFilePath,8000);
			if(aHandle!=null){
				mRecMicToMp3.setHandle(aHandle);
			}
			mRecMicToMp3.start();

			// 准备结束
			isPrepared = true;
		} catch (IllegalStateException e) {
			// Exceptions are only logged; the caller gets no return value, and isPrepared stays
			// false.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void release() {
		isPrepared = false;
		// 停止录音
		if(mRecMicToMp3!=null&&mRecMicToMp3.isRecording()){
			mRecMicToMp3.stop();
		}
	}
	
	public void cancel() {
		release();
		// Deletes the current session's file, and after this getRecordFilPath returns null until
		// the next prepareAudio.
		if (!TextUtils.isEmpty(mCurrentFilePath)) {
			File file = new File(mCurrentFilePath);
			file.delete();
			mCurrentFilePath = null;
		}
	}
	
	public String getRecordFilPath() {
		return mCurrentFilePath;
	}
	
	private String getTempFileName() {
		// The name has second resolution, so two sessions started within the same second get the
		// same file name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String contactName = format.format(new Date()) + ".mp3";
		return contactName;
	}
}
