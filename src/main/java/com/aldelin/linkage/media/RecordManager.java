/*
 * Process-wide singleton that owns the current Mp3Recorder and the path of its output file.
 * startRecording() makes a timestamp-named MP3 path in a recording folder under app storage and
 * starts an 8000 Hz recorder on it, stopping any recorder still running; stopRecording() only
 * signals the recorder, while cancelRecording() also deletes the file and forgets the path.
 */
package com.aldelin.linkage.media;

import android.os.Handler;
import android.text.TextUtils;

import com.aldelin.linkage.App;
import com.aldelin.mobilelibrary.util.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordManager {

	private static RecordManager instance;

	private Mp3Recorder recorder;

	private String recordDir;

	private String currentFilePath;

	private boolean isRecording;

	/**
	 * Double-checked locking, so only calls made while the instance is still null take the lock.
	 */
	public static RecordManager getInstance() {
		if (instance == null) {
			synchronized (RecordManager.class) {
				if (instance == null) instance = new RecordManager();
			}
		}
		return instance;
	}

	private RecordManager() {
		File dir = StorageUtil.getStorageDir("linkage/temp/recording", App.getApplication());
		if (!dir.exists()) dir.mkdirs();
		recordDir = dir.getAbsolutePath();
	}

	public void startRecording() {
		startRecording(null);
	}

	public void startRecording(Handler handler) {
		try {
			File file = new File(recordDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Ends true only when start2() returns without throwing; start2() just starts the
			// thread, so capture may not have begun yet.
			isRecording = false;
			file = new File(file, createFileName());
			currentFilePath = file.getAbsolutePath();
			// A recorder still running from an earlier take is signalled to stop before being
			// replaced.
			if (recorder != null && recorder.isRecording())
				recorder.stop();
			recorder = new Mp3Recorder(currentFilePath, 8000);
			if (handler != null) recorder.setHandler(handler);
			recorder.start2();
			isRecording = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// On failure the path is cleared, so callers see null.
			currentFilePath = null;
		} catch (Exception e){
			e.printStackTrace();
			currentFilePath = null;
		}
	}

	public void stopRecording() {
		isRecording = false;
		if (recorder != null && recorder.isRecording()) {
			// The recording thread keeps running after this to flush and close the file.
			recorder.stop();
		}
	}

	public void cancelRecording() {
		stopRecording();
		if (!TextUtils.isEmpty(currentFilePath)) {
			File file = new File(currentFilePath);
			// The result of delete() is ignored; the path is cleared either way.
			file.delete();
			currentFilePath = null;
		}
	}

	public String getCurrentFilePath() {
		return currentFilePath;
	}

	private String createFileName() {
		// Names are unique only to the second; two takes started in the same second share one
		// file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String fileName = sdf.format(new Date());
		StringBuilder sb = new StringBuilder();
		sb.append(fileName).append(".mp3");
		return sb.toString();
	}
}
