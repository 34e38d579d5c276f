/*
 * Press-and-hold recording button. A long click starts AudioManager's recorder with mHandler,
 * unless bMaxNumber or bAllowRecord blocks it. Messages on that handler then open the dialog (what
 * 0), update the volume image (9) or end the session (1 for success, the other listed codes for
 * failure). Touch moves switch between the recording and cancel states depending on whether the
 * finger has left the view, and lifting the finger calls onRecordStop, which discards the take,
 * rejects it as too short, or hands the file to the listener. isReady, isRecording and
 * mCurrentState are shared by touch handling and handler messages, and reset returns them to idle.
 */
package com.aldelin.linkage.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aldelin.linkage.util.ToastUtil;

/**
 * 自定义语音录音按钮
 *
 */
public class AudioRecordView extends ImageView {
    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    /**
     * Changed only through changeState; onRecordStop reads it to decide between sending and
     * discarding the recording.
     */
    private int mCurrentState = STATE_NORMAL;
    /**
     * Becomes true only when message 0 arrives while isReady is set; until then, moves and lifts
     * are not treated as recording.
     */
    private boolean isRecording;
    private DialogManager dialogManager;
    private boolean isReady;// 是否已长按准备录音
    /**
     * Both flags are checked only when the long click fires, so changing them during a recording
     * does not affect it.
     */
    boolean bAllowRecord = true;
    boolean bMaxNumber = false;

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new DialogManager(getContext());
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bMaxNumber) {
                    ToastUtil.toast(getContext(), "很抱歉,附件不能超过5个");
                } else if (!bAllowRecord) {
                    ToastUtil.toast(getContext(), "只能录音一次");
                } else {
                    isReady = true;
                    AudioManager.getInstance().prepareAudio(mHandler);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    public void setRecordState(boolean allowRecord) {
        this.bAllowRecord = allowRecord;
    }

    public boolean isAllowRecord() {
        return bAllowRecord;
    }

    public void setbMaxNumber(boolean bMaxNumber) {
        this.bMaxNumber = bMaxNumber;
    }

    public boolean isbMaxNumber() {
        return bMaxNumber;
    }

    private static final int DIALOG_DIMISS = 0x112;

    /**
     * Bound to the looper of the thread that constructs the view, so its cases run there and can
     * update the dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_DIMISS:
                    dialogManager.dimissDoalig();
                    break;
                case 9:// 音量变化
                    int volumeLevel = msg.arg1;
                    int volume = refreshVoiceLevel(volumeLevel);
                    // The dialog is updated only when the bucketed level differs from the one last
                    // shown.
                    if (volume != mVoiceLevel) {
                        mVoiceLevel = volume;
                        dialogManager.updateVoicelevel(volume);
                    }
                    break;
                case 0:// 准备好了
                    // If the finger was lifted before the ready message arrived, reset has already
                    // cleared isReady, so the fresh recording is cancelled instead of shown.
                    if (isReady) {
                        dialogManager.showRecordDialod();
                        isRecording = true;
                        mRecordTime = System.currentTimeMillis();
                    } else {
                        AudioManager.getInstance().cancel();
                    }
                    break;
                case 1:
                    // onRecordStop does nothing once isRecording is false, so whichever of this
                    // message and the finger lift comes second is ignored.
                    onRecordStop(true, null);
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                    onRecordStop(false, "录音失败！");
                    break;
                case 5:// 没有录音权限
                    onRecordStop(false, "无法录音！请确保录音权限已打开！");
                    break;
            }
        }
    };

    private long mLastRecordTime = 0;
    private long mRecordTime;// 录音开始时间
    private static final int RECORD_INTERVAL = 150;
    /**
     * State for refreshVoiceLevel: mVolumeRateCount counts volume messages, and mVoiceLevel holds
     * the last level shown, starting at 1.
     */
    int mIntervalMaxVolume = 0;
    private int mVolumeRateCount = 0;
    private int mVolumeRateRate = 3;
    private int mVoiceLevel = 1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // changeState updates the dialog only if isRecording is already true, so on a
                // fresh press this only records the state.
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Finishing needs both the long click and the ready message; otherwise the state
                // is cleared, which also makes a late ready message cancel the recorder.
                if (isReady && isRecording) {// 是否在录音
                    onRecordStop(true, null);
                } else {
                    reset();
                    return super.onTouchEvent(event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 录音停止时调用
     *
     * @param success  录音结果，成功or失败
     * @param errorMsg 错误信息
     */
    private void onRecordStop(boolean success, String errorMsg) {
        if (isRecording) {
            // Duration is measured from the ready message, not from the press.
            long recordTime = System.currentTimeMillis() - mRecordTime;
            mRecordTime = 0;

            // cancel runs before the callback and nulls the stored path, so on failure the
            // listener receives a null path together with the error text.
            if (!success) {// 录音失败
                AudioManager.getInstance().cancel();
                dialogManager.dimissDoalig();
                if (listener != null) {
                    listener.onRecorderFinish(recordTime, AudioManager.getInstance().getRecordFilPath(), errorMsg);
                }
            } else if (recordTime < 600) {// 时间过短
                AudioManager.getInstance().cancel();
                dialogManager.tooShort();
                mHandler.sendEmptyMessageDelayed(DIALOG_DIMISS, 800);
            } else if (mCurrentState == STATE_WANT_TO_CANCEL) {// 不发送录音
                AudioManager.getInstance().cancel();
                dialogManager.dimissDoalig();
            } else if (mCurrentState == STATE_RECORDING) {// 录音结束
                // release keeps the file, so the listener gets the saved path and a null error.
                AudioManager.getInstance().release();
                // callbackToAct
                if (listener != null) {
                    listener.onRecorderFinish(recordTime, AudioManager.getInstance().getRecordFilPath(), null);
                }
                dialogManager.dimissDoalig();
            }
            reset();
        }
    }

    private void reset() {
        changeState(STATE_NORMAL);
        mRecordTime = 0;
        isReady = false;
        isRecording = false;

    }

    /**
     * Any point outside the view's bounds, whether above, below or to either side, counts as
     * cancel; for example y = -20 after sliding above the button.
     */
    private boolean wantToCancel(int x, int y) {

        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < 0 || y > getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * The dialog is touched only on an actual state change; entering STATE_NORMAL updates no UI.
     */
    private void changeState(int stateRecording) {
        if (mCurrentState != stateRecording) {
            switch (stateRecording) {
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
                default:
                    break;
            }
            mCurrentState = stateRecording;
        }

    }

    /**
     * 录音完成后的接口回调，用于在按下Button后 长按事件触发后开启录音， 手指抬起后 “完成录音”事件触发后 “停止录音”
     */
    public interface onAudioFinishRecorderListener {
        void onRecorderFinish(long recordTime, String filePath, String errorMsg);
    }

    private onAudioFinishRecorderListener listener;

    public void setonAudioFinishRecorderListener(onAudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Only every third call rebuckets, using that call's level: levels 5, 12 and 35 keep the
     * previous level for the first two calls, then 35 maps to 5. The buckets are below 2 → 1,
     * below 10 → 2, and so on in steps of ten up to 50 or more → 7.
     */
    private int refreshVoiceLevel(int volumeLevel) {
        int volume = mVoiceLevel;
        mIntervalMaxVolume = volumeLevel;
        mVolumeRateCount++;
        // 每mVolumeRateRate次才刷新一次音量等级
        if (mVolumeRateCount % mVolumeRateRate == 0) {
            mVolumeRateCount = 0;
            if (mIntervalMaxVolume < 2) {
                volume = 1;
            } else if (mIntervalMaxVolume < 10) {
                volume = 2;
            } else if (mIntervalMaxVolume < 20) {
                volume = 3;
            } else if (mIntervalMaxVolume < 30) {
                volume = 4;
            } else if (mIntervalMaxVolume < 40) {
                volume = 5;
            } else if (mIntervalMaxVolume < 50) {
                volume = 6;
            } else {
                volume = 7;
            }

        }
        return volume;
    }

}
