package com.h.app.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：把麦克风录成一个文件（MyRecorder用AMR_NB和".amr"）。
 * State 0 is idle, 1 is recording. Times are in whole seconds.
 */
public class Recorder {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;

	/** onError codes */
	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	private int mState = IDLE_STATE;
	private OnStateChangedListener mOnStateChangedListener;
	private long mRecordingStartTime;
	private long mSampleLength;
	private File mSampleFile;
	private MediaRecorder mRecorder;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public int state() {
		return mState;
	}

	/** Seconds recorded so far, 0 when not recording. */
	public long progress() {
		if (mState == RECORDING_STATE) {
			return (System.currentTimeMillis() - mRecordingStartTime) / 1000;
		}
		return 0;
	}

	/** Length in seconds of the last finished recording. */
	public long sampleLength() {
		return mSampleLength;
	}

	/** The recorded file, null before the first recording and after delete. */
	public File sampleFile() {
		return mSampleFile;
	}

	/** Current input level for a level meter, 0 when not recording. */
	public int getMaxAmplitude() {
		if (mState != RECORDING_STATE || mRecorder == null) {
			return 0;
		}
		try {
			return mRecorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Starts a new recording into a new file in the app's external cache (or its cache when
	 * there is none). An earlier sample is discarded.
	 */
	public void startRecording(int outputFormat, String extension, Context context) {
		delete();
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		try {
			mSampleFile = File.createTempFile("recording", extension, dir);
		} catch (IOException e) {
			setError(SDCARD_ACCESS_ERROR);
			return;
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFormat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			failStart();
			return;
		} catch (RuntimeException e) {
			// no microphone or no RECORD_AUDIO permission
			failStart();
			return;
		}
		mRecordingStartTime = System.currentTimeMillis();
		setState(RECORDING_STATE);
	}

	/**
	 * Ends a recording and keeps its file and length. Does nothing when not recording.
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		mSampleLength = (System.currentTimeMillis() - mRecordingStartTime) / 1000;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start leaves no valid data
			deleteFile();
		}
		mRecorder.release();
		mRecorder = null;
		setState(IDLE_STATE);
	}

	/**
	 * Stops any recording and removes the recorded file.
	 */
	public void delete() {
		stop();
		deleteFile();
	}

	private void deleteFile() {
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		mSampleFile = null;
		mSampleLength = 0;
	}

	private void failStart() {
		mRecorder.release();
		mRecorder = null;
		deleteFile();
		setError(INTERNAL_ERROR);
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
