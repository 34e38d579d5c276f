/* Stand-in for the LAME JNI binding SimpleLame (com.uraroji.garage.android.lame, not served by any
 * registry): a small working replacement with only the members this app calls, handing on to the
 * pure-Java LAME port de.sciss:jump3r. One encoder at a time, as with the binding. */
package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class SimpleLame {

	private static LameEncoder encoder;
	private static int channels;

	/** Sets up the encoder for 16-bit PCM; the bitrate is in kbps. */
	public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
		channels = outChannel;
		encoder = new LameEncoder(new AudioFormat(inSamplerate, 16, outChannel, true, false), outBitrate,
				outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
				LameEncoder.QUALITY_MIDDLE, false);
		encoder.setTargetFormat(new AudioFormat(outSamplerate, 16, outChannel, true, false));
	}

	/**
	 * Encodes the first samples of each channel (the right one is unused in mono) into mp3buf and
	 * returns the number of bytes written, or a negative number on error.
	 */
	public static int encode(short[] bufferL, short[] bufferR, int samples, byte[] mp3buf) {
		byte[] pcm = new byte[samples * channels * 2];
		int pos = 0;
		for (int i = 0; i < samples; i++) {
			pos = putSample(pcm, pos, bufferL[i]);
			if (channels == 2) {
				pos = putSample(pcm, pos, bufferR[i]);
			}
		}
		try {
			return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
		} catch (RuntimeException e) {
			// jump3r throws where LAME returns its negative error codes.
			return -1;
		}
	}

	/** Writes the last frames into mp3buf and returns the number of bytes written. */
	public static int flush(byte[] mp3buf) {
		return encoder.encodeFinish(mp3buf);
	}

	public static void close() {
		encoder.close();
		encoder = null;
	}

	private static int putSample(byte[] pcm, int pos, short sample) {
		pcm[pos] = (byte) sample;
		pcm[pos + 1] = (byte) (sample >> 8);
		return pos + 2;
	}
}
