/*
 * Records microphone PCM on a background thread into a WAV file. startRecording opens the
 * microphone and a file that begins with a 44-byte zero placeholder; the thread then appends
 * samples and counts them in dataLength. stopRecording clears the flag, waits up to one second for
 * the thread, releases the microphone, fills in the header from dataLength and reports the result
 * to the listener. The recording flag, dataLength and writeError are shared between the caller's
 * thread and the recorder thread.
 */
package com.rennolio.itaxer.audiorecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.rennolio.itaxer.util.Contant;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 语音录制：按住开始 startRecording，松开 stopRecording(false) 结束并回调文件路径和时长，
 * stopRecording(true) 取消（删除文件，回调 ("", -1)）。
 * 录音用 AudioRecord 采集 16kHz 单声道 16 位 PCM，存为 Contant.AUDIO_RECORDER_PATH 下的 WAV 文件；
 * MP3 编码要原生 LAME 库，这里没有，WAV 同样能上传并由 MediaPlayer 播放。
 */
public class Mp3Recorder {

	private static final int SAMPLE_RATE = 16000;
	/**
	 * 16000 samples per second times 2 bytes per 16-bit mono sample gives 32000 bytes per second.
	 */
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
	private static final int HEADER_SIZE = 44;

	private AudioRecorderListener listener;

	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Volatile so the loop sees a stop request made on the caller's thread.
	 */
	private volatile boolean recording;
	private volatile IOException writeError;
	private RandomAccessFile output;
	private File file;
	private long startTime;
	private long dataLength;

	public Mp3Recorder(Context context, AudioRecorderListener listener) {
		this.listener = listener;
	}

	public void startRecording() throws IOException {
		// Calling start while already recording does nothing.
		if (recording) {
			return;
		}
		File dir = new File(Contant.AUDIO_RECORDER_PATH);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// Uses the larger of the platform minimum and a tenth of a second of audio, which is 3200
		// bytes.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
		AudioRecord record;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (RuntimeException e) {
			throw new IOException("microphone unavailable", e);
		}
		// A constructed AudioRecord can still fail to initialise, for example when the microphone
		// is busy or permission is missing; it is released before throwing.
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			throw new IOException("microphone unavailable");
		}
		// Each recording gets a new file named after the current time in milliseconds.
		file = new File(dir, System.currentTimeMillis() + ".wav");
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rw");
			out.setLength(0);
			out.write(new byte[HEADER_SIZE]);// 结束时写入真正的文件头
		} catch (IOException e) {
			record.release();
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
					// 已在处理前一个错误
				}
			}
			throw e;
		}
		output = out;
		dataLength = 0;
		writeError = null;
		audioRecord = record;
		audioRecord.startRecording();
		// Start time in milliseconds from the monotonic clock, used both for pacing and for the
		// reported duration.
		startTime = System.nanoTime() / 1000000L;
		recording = true;
		// 每次读 50ms 的数据
		final byte[] buffer = new byte[Math.min(bufferSize, BYTES_PER_SECOND / 20)];
		recordThread = new Thread("audio-recorder") {
			@Override
			public void run() {
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						try {
							output.write(buffer, 0, read);
							dataLength += read;
						} catch (IOException e) {
							// The error is stored for stopRecording to rethrow; the thread ends,
							// but the flag stays set until stop is called.
							writeError = e;
							return;
						}
					}
					// read() blocks until the microphone has data; a source that answers at once is
					// held to real time, so the file never holds more audio than was recorded.
					long due = (System.nanoTime() / 1000000L - startTime) * BYTES_PER_SECOND / 1000;
					// Example: after 1000 ms, due is 32000 bytes; with 48000 bytes written, the
					// thread waits 500 ms. A read returning nothing waits 10 ms before the next
					// try.
					long waitMs = read <= 0 ? 10 : (dataLength - due) * 1000 / BYTES_PER_SECOND;
					if (waitMs > 0) {
						try {
							Thread.sleep(waitMs);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		recordThread.start();
	}

	/**
	 * 结束录音。cancel 为 true 时丢弃录音
	 */
	public void stopRecording(boolean cancel) throws IOException {
		// A stop without a running recording still notifies the listener with ("", -1).
		if (!recording) {
			listener.onRecordeComplete("", -1);
			return;
		}
		recording = false;
		// Duration is measured before the join, so waiting for the thread does not lengthen it.
		int duration = (int) (System.nanoTime() / 1000000L - startTime);
		try {
			recordThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			// 已停止
		}
		audioRecord.release();
		audioRecord = null;
		try {
			// The header is written even for a recording that is then discarded, and the file is
			// closed in every case.
			writeHeader();
		} finally {
			output.close();
		}
		// A recording with no bytes is discarded just like a cancel.
		if (cancel || writeError != null || dataLength == 0) {
			file.delete();
			listener.onRecordeComplete("", -1);
			if (writeError != null) {
				// The listener has already been told of the failure before the write error is
				// rethrown.
				throw writeError;
			}
		} else {
			listener.onRecordeComplete(file.getAbsolutePath(), duration);
		}
	}

	/** WAV (RIFF) 文件头：PCM、单声道、16 位 */
	private void writeHeader() throws IOException {
		byte[] header = new byte[HEADER_SIZE];
		putString(header, 0, "RIFF");
		// The RIFF chunk size is the file size minus 8; 32000 bytes of audio gives 32036.
		putInt(header, 4, (int) (dataLength + HEADER_SIZE - 8));
		putString(header, 8, "WAVE");
		putString(header, 12, "fmt ");
		putInt(header, 16, 16);
		putShort(header, 20, 1);// PCM
		putShort(header, 22, 1);// 单声道
		putInt(header, 24, SAMPLE_RATE);
		putInt(header, 28, BYTES_PER_SECOND);
		putShort(header, 32, 2);// 每帧字节数
		putShort(header, 34, 16);// 位深
		putString(header, 36, "data");
		putInt(header, 40, (int) dataLength);
		output.seek(0);
		output.write(header);
	}

	/**
	 * Writes one byte per character, so only ASCII tags are written correctly.
	 */
	private static void putString(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	/**
	 * Writes the value little-endian, low byte first, as the WAV format requires.
	 */
	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
