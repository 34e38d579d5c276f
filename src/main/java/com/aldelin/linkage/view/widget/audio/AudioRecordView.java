/*
 * Implements a press-and-hold record button. A long click starts the AudioManager, and its ready
 * callback posts AUDIO_PRERARED to the handler. The handler then shows the dialog, sets
 * isRecording and starts a thread that adds 0.1 to mRecordTime every 100 ms and posts volume
 * updates. Dragging outside the view switches the dialog to cancel mode. Lifting the finger then
 * rejects a short recording, deletes a cancelled one, or stops and reports the time and path to
 * the finish listener.
 */
package com.aldelin.linkage.view.widget.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldelin.linkage.view.widget.util.DirectoryUtil;
import com.aldelin.mobile.library.util.ActivityUtils;

/**
 * 自定义按钮点击长按开始录音，松开结束录音
 * 
 * 
 */
public class AudioRecordView extends ImageView {
	private onAudioFinishRecorderListener listener;

	private static final int STATE_NORMAL = 1;// 默认状态
	private static final int STATE_RECORDING = 2;// 录音中
	private static final int STATE_WANT_TO_CANCEL = 3;// 取消状态
	private static final int VOICE_CHANGE = 0x111;// 更换图片
	private static final int RECORD_INTERVAL = 150;// 录音时间间隔
	private static final int AUDIO_PRERARED = 0x110;
	private static final int DIALOG_DIMISS = 0x112;// 关闭dialog的消息

	private int mCurrentState = STATE_NORMAL;// 当前默认状态
	private boolean isRecording;// 正在录音
	private DialogManager dialogManager;// 录音界面管理类对象
	boolean bAllowRecord = true; // 是否可以开始录音

	private AudioManager audioManager;// 录音管理类
	private float mRecordTime;// 录音的时间
	private boolean isReady;// 是否触发OnLongClick,准备好

	private String dir = DirectoryUtil.getRecordingCacheDir().getPath();;

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AUDIO_PRERARED:
				// 显示Dialod，开启线程
				dialogManager.showRecordDialod();
				isRecording = true;
				new Thread() {
					@Override
					public void run() {
						try {
							// The loop ends when reset clears isRecording; mRecordTime counts 100
							// ms ticks rather than measuring clock time.
							while (isRecording) {
								sleep(100);
								mRecordTime += 0.1f;
								mHandler.sendEmptyMessage(VOICE_CHANGE);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case VOICE_CHANGE:
			// Both codes take the volume from arg1 and touch the dialog only when the computed
			// level changes.
			case 4:
				int count = msg.arg1;
				int vl = refreshVoiceLevel(count);
				if (vl != mVoiceLevel) {
					mVoiceLevel = vl;
					dialogManager.updateVoicelevel(mVoiceLevel);
				}
				break;
			case DIALOG_DIMISS:
				dialogManager.dimissDoalig();
				break;
			default:
				break;
			}
		}
	};
	private long mLastRecordTime = 0;
	int mIntervalMaxVolume = 0;

	public AudioRecordView(Context context) {
		this(context, null);
	}

	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初始化录音管理类
		audioManager = AudioManager.getInstance(dir);
		// 设置录音准备好的监听
		audioManager.setAudioStateListener(new AudioManager.AudioStateListener() {
			@Override
			public void wellPrepared() {
				mHandler.sendEmptyMessage(AUDIO_PRERARED);
			}
		});

		// 初始化dialog
		dialogManager = new DialogManager(getContext());
		// 设置长按事件
		setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				// Nothing is prepared here, so isReady stays false and lifting the finger only
				// resets.
				if(!bAllowRecord){
					ActivityUtils.showTip("只能录音一次",false);
					return false;
				}
				isReady = true;
				// The dialog and timer start only after the wellPrepared callback posts
				// AUDIO_PRERARED.
				audioManager.prepareAudio(mHandler);
				return false;
			}
		});
	}
	
	public void setRecordState(boolean bAllowRecord){
		this.bAllowRecord = bAllowRecord;
	}

	public boolean isAllowRecord(){
		return bAllowRecord;
	}
	private int mVolumeRateCount = 0;
	private int mVolumeRateRate = 3;
	private int mVoiceLevel = 1;

	/**
	 * 监听按钮的触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int currentX = (int) event.getX();
		int currentY = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only the state is stored; the dialog is not updated because isRecording is still
			// false before preparation.
			changeState(STATE_RECORDING);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRecording) {
				// 如果想要取消，根据x,y的坐标看是否在按钮范围内
				if (wantToCancel(currentX, currentY)) {
					changeState(STATE_WANT_TO_CANCEL);
				} else {
					changeState(STATE_RECORDING);
				}

			}

			break;
		case MotionEvent.ACTION_UP:
			// isReady is set only by the long click, so a plain tap ends here without any
			// recording handling.
			if (!isReady) {
				reset();
				return super.onTouchEvent(event);
			}

			// 录音
			if (!isRecording || mRecordTime < 0.6f) {
				dialogManager.tooShort();
				audioManager.cancel();
				mHandler.sendEmptyMessageDelayed(DIALOG_DIMISS, 800);// 延时关闭dialog
			} else if (mCurrentState == STATE_RECORDING) { // 正常录制结束
				audioManager.release();
				if (listener != null) {
					listener.onRecorderFinish(mRecordTime,
							audioManager.getRecordFilPath());
				}
				dialogManager.dimissDoalig();
			} else if (mCurrentState == STATE_WANT_TO_CANCEL) {
				audioManager.cancel();
				dialogManager.dimissDoalig();
			}
			// Every finishing path resets, which also stops the timer thread.
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isReady) {
				audioManager.cancel();
				dialogManager.dimissDoalig();
			}
			reset();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 恢复状态，标志位
	 */
	private void reset() {
		changeState(STATE_NORMAL);
		mRecordTime = 0;
		isReady = false;
		isRecording = false;

	}

	/**
	 * A point outside the bounds on any side counts as cancelling, e.g. y = -5 returns true.
	 */
	private boolean wantToCancel(int x, int y) {
		if (x < 0 || x > getWidth()) {// 判断取消
			return true;
		}
		if (y < 0 || y > getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * 改变当前状态，直接更改dialog显示
	 */
	private void changeState(int state) {

		// Repeated moves in the same region pass the unchanged state, so the dialog changes only
		// on a real transition.
		if (mCurrentState != state) {

			switch (state) {
			case STATE_NORMAL:
				break;
			case STATE_RECORDING:
				if (isRecording) {
					dialogManager.recording();
				}
				break;
			case STATE_WANT_TO_CANCEL:
				dialogManager.wantToCancel();
				break;

			}
			mCurrentState = state;
		}

	}

	/**
	 * 录音完成后的回调
	 * 
	 */
	public interface onAudioFinishRecorderListener {
		void onRecorderFinish(float recordTime, String filePath);
	}

	public void setonAudioFinishRecorderListener(
			onAudioFinishRecorderListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新音量大小
	 * 
	 * @param volume
	 */
	private int refreshVoiceLevel(int volume) {
		mIntervalMaxVolume = volume;
		int ret;
		mVolumeRateCount++;
		// With mVolumeRateRate at 3, only every third call computes a new level; the others return
		// mVoiceLevel. A volume of 25 on such a call falls under 30 and gives 4.
		if (0 == mVolumeRateCount % mVolumeRateRate) {
			mVolumeRateCount = 0;
			if (mIntervalMaxVolume < 2) {// 有时候录音器关闭或者录音都没开始，就进入这里
				ret = 1;
			} else if (mIntervalMaxVolume < 10) {// 判断最大音量
				ret = 2;
			} else if (mIntervalMaxVolume < 20) {
				ret = 3;
			} else if (mIntervalMaxVolume < 30) {
				ret = 4;
			} else if (mIntervalMaxVolume < 40) {
				ret = 5;
			} else if (mIntervalMaxVolume < 50) {
				ret = 6;
			} else {
				ret = 7;
			}

		} else {
			ret = mVoiceLevel;
		}
		return ret;
	}
}
