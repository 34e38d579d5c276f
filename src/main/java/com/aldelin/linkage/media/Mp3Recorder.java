/*
 * Captures 16-bit mono microphone audio with AudioRecord on a background thread and encodes it to
 * an MP3 file at outputPath through SimpleLame. start2() opens the recorder, file and encoder,
 * then loops reading, measuring and encoding buffers while the volatile recording flag stays true;
 * stop() clears that flag from another thread. Progress and errors reach the optional Handler as
 * the MSG_ codes, with MSG_VOLUME carrying a level from 0 to 100 in arg1. The recorder and encoder
 * are released in finally blocks.
 */
package com.aldelin.linkage.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.uraroji.garage.android.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public class Mp3Recorder {

	private int sampleRate; //采样频率

	/**
	 * Written by the recording thread and by stop() on another thread, so it is volatile for the
	 * loop to see the change.
	 */
	private volatile boolean recording = false;

	/**
	 * Used as Message.what values; AudioRecordView switches on them.
	 */
	public static final int MSG_STARTED = 0;
	public static final int MSG_FINISHED = 1;
	public static final int MSG_INIT_ERROR = 2;
	public static final int MSG_FILE_ERROR = 3;
	public static final int MSG_RECORD_ERROR = 4;
	public static final int MSG_READ_ERROR = 5;
	public static final int MSG_ENCODE_ERROR = 6;
	public static final int MSG_WRITE_ERROR = 7;
	public static final int MSG_CLOSE_ERROR = 8;
	public static final int MSG_VOLUME = 9;

	AudioRecord audioRecord;
	private String outputPath;
	private Handler handler;


	public Mp3Recorder(String outputPath, int sampleRate) {
		if(sampleRate <= 0)
			throw new InvalidParameterException("Invalid sample rate specified.");
		this.outputPath = outputPath;
		this.sampleRate = sampleRate;
	}

	public void start2() {
		// Ignored while this instance's thread has a take running.
		if (recording) return;
		new Thread() {
			public void run() {
				android.os.Process.setThreadPriority(-19); // Process.THREAD_PRIORITY_URGENT_AUDIO

				int min_buffer_size = AudioRecord.getMinBufferSize(sampleRate,AudioFormat.CHANNEL_IN_MONO,AudioFormat.ENCODING_PCM_16BIT);
				// getMinBufferSize returns a negative error code for an unsupported rate or
				// format, reported as MSG_INIT_ERROR before any file is opened.
				if (min_buffer_size < 0) {
					if(handler != null) handler.sendEmptyMessage(MSG_INIT_ERROR);
					return;
				}

				if(audioRecord == null)
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, min_buffer_size * 2);
                int bufferSize = 2; // 2 bytes = 16 bits
                int bufferRead = 1; // frames per buffer
                // Example: at 8000 Hz this is 8000 * 2 * 1 * 5 = 80,000 shorts, more than each
                // read asks for.
                short[] buffer = new short[sampleRate * (bufferSize * bufferRead) * 5];
                // At 8000 Hz: 7200 + 80,000 * 2 * 1.25 = 207,200 bytes for encoded output.
                final byte[] mp3buffer = new byte[(int) (7200 + (buffer.length * 2 * 1.25))];

				FileOutputStream os = null;
				try {
					os = new FileOutputStream(new File(outputPath));
				} catch (FileNotFoundException e) {
					if(handler != null) handler.sendEmptyMessage(MSG_FILE_ERROR);
					return;
				}

				// One channel, input and output at sampleRate, bitrate 32; the encoder must be set
				// up before encode() and is closed in the outer finally.
				SimpleLame.init(sampleRate, 1, sampleRate, 32);
				recording = true;

				try {
					try {
						audioRecord.startRecording();
					} catch (IllegalStateException e) {
						if(handler != null) handler.sendEmptyMessage(MSG_RECORD_ERROR);
						return;
					}

					try {
						// Sent only after startRecording() succeeds; a failure there returns
						// without MSG_FINISHED.
						if(handler != null) handler.sendEmptyMessage(MSG_STARTED);
						int readSize = 0;
						boolean bufferHasSignal = false;
						boolean signalDetected = false;  // 是否检测到过声音信号
						int counter = 0;
						while (recording) {
							readSize = audioRecord.read(buffer, 0, min_buffer_size);
							counter += 1;

							bufferHasSignal = processBuffer(readSize, buffer);
							signalDetected = signalDetected || bufferHasSignal;

							// Example: if the first six reads hold only zeros, counter reaches 6
							// with signalDetected false and MSG_READ_ERROR ends the loop; one
							// nonzero read disables this check for the rest of the take.
							if (readSize < 0 || !signalDetected && counter > 5 ) {
								if(handler != null) handler.sendEmptyMessage(MSG_READ_ERROR);
								break;
							} else if (readSize == 0) {
								;
							} else {
								// The same buffer is passed as left and right input; the result is
								// the count of MP3 bytes placed in mp3buffer, with 0 meaning the
								// encoder is still holding data.
								int encResult = SimpleLame.encode(buffer, buffer, readSize, mp3buffer);
								if (encResult < 0) {
									if(handler != null) handler.sendEmptyMessage(MSG_ENCODE_ERROR);
									break;
								} else if (encResult == 0){
									;
								} else {
									try {
										os.write(mp3buffer, 0, encResult);
									} catch (IOException e) {
										if(handler != null) handler.sendEmptyMessage(MSG_WRITE_ERROR);
										break;
									}
								};
							}
						}

						// Flushing writes out what the encoder still holds after the last read.
						final int flushResult = SimpleLame.flush(mp3buffer);
						if (flushResult < 0) {
							if(handler != null) handler.sendEmptyMessage(MSG_ENCODE_ERROR);
						}

						if (flushResult != 0) {
							try {
								os.write(mp3buffer, 0, flushResult);
							} catch (IOException e) {
								if(handler != null) handler.sendEmptyMessage(MSG_WRITE_ERROR);
							}
						}

						try {
							os.close();
						} catch (IOException e) {
							if(handler != null) handler.sendEmptyMessage(MSG_CLOSE_ERROR);
						}
					} finally {
						// Runs on every exit from the section above, including a startRecording()
						// failure.
						audioRecord.release();
					}
				} finally {
					SimpleLame.close();
					// Cleared here too, so isRecording() turns false once the thread is done,
					// whatever ended the loop.
					recording = false;
				}

				// Also sent after an error break, so the handler sees the error code first and
				// MSG_FINISHED after it.
				if(handler != null) handler.sendEmptyMessage(MSG_FINISHED);
			}
		}.start();
	}

	// 计算并发送音量；读到数据但全为0时返回false
	private boolean processBuffer(int readSize, short[] buffer) {
		// A zero or negative readSize yields true, leaving read errors to the caller's check.
		if (readSize > 0) {
			long sum = 0;
			for (int index = 0; index < buffer.length; ++index) {
				sum += buffer[index] * buffer[index];
			}
			if (sum == 0) { // no signal in this buffer
                return false;
			} else {
				if(handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_VOLUME;
					// v is the mean square per sample read; for example v = 3,000,000 gives 30 >>
					// 1 = 15, and a level above 100 is divided by 10 until it is at most 100.
					float v = (float)sum / readSize;
					int level = Math.abs((int) v / 100000 >> 1);
					while (level > 100) level = (int) ((double)level / 10);
					msg.arg1 = level;
					handler.sendMessage(msg);
				}
			}
		}
		return true;
	}

	private int getPeakAmplitude(int n, short[] buffer) {
		int maxAmplitude = 0;
		int count = n / 2;
		if (n > 0) {
			for (int index = 0; index < count; index++) {
				if (Math.abs(buffer[index]) > maxAmplitude) {
					maxAmplitude = Math.abs(buffer[index]);
				}
			}
		}
		return maxAmplitude;
	}

	private short[] bytesToShorts(byte [] buffer, int n) {
		short [] shorts = new short[n];
		for (int i = 0; i < shorts.length; i++) {
			shorts[i] = (short) ((buffer[i * 2] & 0xff) | ((buffer[i * 2 + 1] & 0xff) << 8));
		}
		return shorts;
	}

	public void stop() {
		recording = false;
		// Stopping here while the thread may still be reading makes a blocked read return, so the
		// loop sees the cleared flag; the thread releases the recorder itself.
		if(audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				// already stopped or released by the recording thread
			}
		}
	}

	/**
	 * Stays false between start2() and the thread's setup, and again once the thread finishes.
	 */
	public boolean isRecording() {
		return recording;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public int getStatus() {
		return 0;
	}
}
