/*
 * A press-and-hold record button that drives RecordManager and a RecordDialog. A long click starts
 * recording asynchronously; the recorder thread reports back through messageHandler, and only a
 * MSG_STARTED arriving while the finger is still down shows the dialog and marks the take as live.
 * Finger moves switch between pressed and cancel states depending on whether the finger leaves the
 * view, and lifting it ends the take through finishRecording(), which discards it, cancels it, or
 * hands its path and duration to the RecordListener. Volume messages update the dialog's level
 * icon and report elapsed time.
 */
package com.aldelin.linkage.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldelin.linkage.R;
import com.aldelin.linkage.util.ToastUtil;

public class AudioRecordView extends ImageView {

	private static final int MSG_RESET_RECORD = 0x112;

	private static final int STATE_NORMAL = 1;
	private static final int STATE_PRESSED = 2;

	private static final int STATE_CANCEL = 3;

	private int state = STATE_NORMAL; // 按钮当前状态
	boolean recordEnabled = true; // 是否可以录音，默认可以
	boolean maxReached = false; // 附件是否能达到上限了
	private boolean touchHeld; // 是否处于长按状态
	private volatile boolean recording; // 是否录音
	private long recordStartTime; // 开始录音的时间
	private static final int VOLUME_INTERVAL = 150;
	private RecordListener recordListener;

	/**
	 * Created without a Looper, this Handler delivers to the thread that built the view, so
	 * recorder-thread messages are handled where the dialog and image may be changed.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Mp3Recorder.MSG_STARTED:
				// If the finger was lifted before capture started, reset() has already cleared
				// touchHeld, so the new take is cancelled and its file deleted.
				if(touchHeld) {
					recordDialog.show();
					recordDialog.showMoveUpTip();
					recording = true;
					recordStartTime = System.currentTimeMillis();
					if(recordListener != null) {
						recordListener.onStart();
					}
				} else {
					RecordManager.getInstance().cancelRecording();
				}
				break;
			// Mp3Recorder sends this when its thread ends, also after an error code.
			case Mp3Recorder.MSG_FINISHED:
				finishRecording(true, null);
				break;
			case Mp3Recorder.MSG_INIT_ERROR:
			case Mp3Recorder.MSG_ENCODE_ERROR:
			case Mp3Recorder.MSG_FILE_ERROR:
			case Mp3Recorder.MSG_CLOSE_ERROR:
			case Mp3Recorder.MSG_RECORD_ERROR:
			case Mp3Recorder.MSG_WRITE_ERROR:
				finishRecording(false, "录音失败！");
				break;
			case Mp3Recorder.MSG_VOLUME:
				int volume = msg.arg1;
				int volumeLevel = computeVolumeLevel(volume);
				// Only a changed level is pushed to the dialog, so the same drawable is not set
				// again.
				if (volumeLevel != AudioRecordView.this.volumeLevel) {
					AudioRecordView.this.volumeLevel = volumeLevel;
					recordDialog.setVolume(volumeLevel);
				}
				if(recordListener != null) recordListener.onProgress(System.currentTimeMillis() - recordStartTime);
				break;
			// Posted by finishRecording() 800 ms after the too-short tip, so the tip stays visible
			// for that long.
			case MSG_RESET_RECORD:
				recordDialog.dismiss(); // 自动关闭展示取消的提示
				break;
			case Mp3Recorder.MSG_READ_ERROR:
				finishRecording(false, "无法录音！请确保录音权限已打开！");
				break;
			default:
				break;
			}
		}
	};

	public interface RecordListener {
		public void onStart();
		public void onProgress(long duration);
		public void onFinish(long duration, String fileName, String error);
	}

	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		recordDialog = new RecordDialog(getContext());
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (maxReached == true) {
					ToastUtil.showToast(getContext(), "很抱歉,附件不能超过5个");
				} else if (recordEnabled == false) {
					ToastUtil.showToast(getContext(), "只能录音一次");
				} else {
					startRecord();
				}
				return false;
			}
		});
	}

	private void startRecord() {
		touchHeld = true;
		// Returns at once; the take only becomes live when MSG_STARTED arrives.
		RecordManager.getInstance().startRecording(messageHandler);
	}

	public AudioRecordView(Context context) {
		this(context, null);
	}

	public void setRecordState(boolean isRecord) {
		recordEnabled = isRecord;
	}

	public boolean getRecordEnabled() {
		return recordEnabled;
	}

	public void setbMaxNumber(boolean isMaxNumber) {
		maxReached = isMaxNumber;
	}

	public boolean getMaxReached() {
		return maxReached;
	}

	/**
	 * 处理触摸事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			setState(STATE_PRESSED);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Moves are ignored until capture has really started, so the button cannot enter the
			// cancel state early.
			if(recording) {
				if (isOutOfBounds(x, y)) {
					setState(STATE_CANCEL);
				} else {
					setState(STATE_PRESSED);
				}

			}
			break;
		}
		case MotionEvent.ACTION_UP:{
			// A release before MSG_STARTED, or without any long click, only resets the button; a
			// pending take is then cancelled in the MSG_STARTED branch.
			if (!touchHeld || !recording){
				reset();
			} else {
				finishRecording(true, null);
			}
			break;
		}
        case MotionEvent.ACTION_CANCEL: {
			if (!touchHeld || !recording){
				reset();
			} else {
				finishRecording(true, null);
			}
            break;
        }
        default: {
            break;
        }
		}

		// Passing the event on keeps View's own press and long-click detection, which the
		// long-click listener depends on.
		return super.onTouchEvent(event);
	}

	/**
	 * 结束录音并回调结果
	 * @param needCallback 是否为正常结束，false 表示出错
	 * @param errorTip 出错时的提示文字
	 */
	private void finishRecording(boolean needCallback, String errorTip) {
		// With no live take the listener still gets onFinish with duration 0 and the given
		// errorTip; the path is null if cancelRecording() has run.
		if (!recording) {
			if (recordListener != null) recordListener.onFinish(0, RecordManager.getInstance().getCurrentFilePath(), errorTip);
		} else {
			long duration = System.currentTimeMillis() - recordStartTime;
			if (!needCallback) {
				RecordManager.getInstance().cancelRecording(); // 同时删除文件
				recordDialog.dismiss();
				if (recordListener != null) recordListener.onFinish(duration, RecordManager.getInstance().getCurrentFilePath(), errorTip);
			} else if (duration < 600) { // 录音到少于0.6秒，提示
				RecordManager.getInstance().cancelRecording(); // 直接删除，不返回任何的结果了
				recordDialog.showShortTip();
				messageHandler.sendEmptyMessageDelayed(MSG_RESET_RECORD, 800);
			} else if (state == STATE_CANCEL) { // 滑动到外部的取消区，直接取消
				RecordManager.getInstance().cancelRecording();
				recordDialog.dismiss();
			} else if (state == STATE_PRESSED) {
				RecordManager.getInstance().stopRecording();
				if (recordListener != null) recordListener.onFinish(duration, RecordManager.getInstance().getCurrentFilePath(), null);
				recordDialog.dismiss();
			}
			// Runs for every live take, including a state that matches none of the branches above.
			reset();
		}
	}

	/**
	 * 重置
	 */
	private void reset() {
		setState(STATE_NORMAL);
		touchHeld = false;
		recording = false;
	}

	/**
	 * 判断触摸点是否在控件之外
	 */
	private boolean isOutOfBounds(int x, int y) {
		// Edges count as inside; x equal to getWidth() is still in bounds.
		return (x < 0 || x > getWidth() || y < 0 || y > getHeight());

	}

	/**
	 * 设置当前按钮状态
	 *
	 * @param state
	 */
	private void setState(int state) {
		// Repeated calls with the same state do nothing, which matters because ACTION_MOVE calls
		// this on every move.
		if (this.state != state) {
			switch (state) {
			case STATE_NORMAL:
				this.setImageResource(R.drawable.pic_record_normal);
				break;
			case STATE_PRESSED:
				if (recording){
					recordDialog.showMoveUpTip();
				}
				this.setImageResource(R.drawable.pic_record_pressed);
				break;
			// The cancel state keeps the pressed image and changes only the dialog tip.
			case STATE_CANCEL:
				recordDialog.showReleaseTip();
				break;
			}
			this.state = state;
		}
	}


	private RecordDialog recordDialog;

	public void setonAudioFinishRecorderListener(
			RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	private long lastVolumeTime = 0l;
	int volume = 0;

	/**
	 * Counts MSG_VOLUME messages between recomputations of the level.
	 */
	private int sampleCounter = 0;
	private int sampleInterval = 3;

	/**
	 * Last level sent to the dialog; starts at 1 and is returned again between recomputations.
	 */
	private int volumeLevel = 1;

	// 每 sampleInterval 次采样才重新计算一次音量等级
	private int computeVolumeLevel(int rawVolume) {
		volume = rawVolume;
		int level = 2;
		// Example: with sampleInterval 3 only the 3rd, 6th and later multiples recompute; the
		// others return the previous level.
		if(++sampleCounter % sampleInterval == 0) {
			sampleCounter = 0;
			// Below 2 gives 1, 2 to 9 keeps the default 2, then one level per 10 up to 7 at 50 or
			// more; a volume of 25 gives 4.
			if (volume < 2) {
				level = 1;
			} else if (volume >= 10) {
				if (volume < 20) {
					level = 3;
				} else if (volume < 30) {
					level = 4;
				} else if (volume < 40) {
					level = 5;
				} else if (volume < 50) {
					level = 6;
				} else {
					level = 7;
				}
			}
		} else {
			level = volumeLevel;
		}
		return level;
	}
}
