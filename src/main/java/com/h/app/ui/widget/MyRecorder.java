/*
 * A press-and-hold voice recorder widget built on the Recorder helper. Pressing the record button
 * checks that external storage is mounted, notifies the listener and vibrates. It then starts an
 * AMR narrow-band recording, the optional VU meter, and a once-per-second timer loop that ends the
 * recording at MAX_RECORED_TIME. Releasing or cancelling stops the recording and reports its
 * length, then deletes a sample shorter than MIN_LEN or swaps the record button for the player
 * button showing the length. Tapping the visible player plays the sample, and detaching the view
 * stops recording and deletes the file.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.Logger;
import com.h.app.util.Recorder;
import com.landeno.customclient.R;

import java.io.File;

public class MyRecorder extends FrameLayout implements View.OnTouchListener, Recorder.OnStateChangedListener,View.OnLongClickListener,View.OnClickListener {

	/**
	 * Upper limit compared against the recorder's progress in updateTime; reaching it finishes the
	 * recording as if the button were released.
	 */
	private static final long MAX_RECORED_TIME = 60;
	private static final String TAG = "MyRecorder";

	public static final int MIN_LEN = 1;
	private TextView recorder;
	private PlayerButton palyer;
	private View.OnLongClickListener longClickListener;
	private VUMeter uvMeter;
	private OnRcorderListener onRcorderListener;
	private Recorder mRecorder;
	private Vibrator vibrator;
	long mMaxFileSize = -1L;

	public MyRecorder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MyRecorder(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRecorder(Context context) {
		this(context, null);
	}

	public void setOnRcorderListener(OnRcorderListener onRcorderListener) {
		this.onRcorderListener = onRcorderListener;
	}

	private void updateUi() {

		switch (mRecorder.state()) {
		case 0:
			mRecorder.sampleLength();
			break;
		default:
			break;

		}
		updateTimerView();
	}

	/**
	 * Created with the constructing thread's looper, so the timer runnable runs on the UI thread
	 * when the view is built there.
	 */
	private final Handler mHandler = new Handler();
	Runnable mUpdateTimer = new Runnable() {
		public void run() {
			updateTimerView();
		}
	};

	private void updateTimerView() {
		if (mRecorder != null) {

			int state = mRecorder.state();
			// states 1 and 2 mean the recorder is busy
			boolean ongoing = state == 1
					|| state == 2;

			// While busy the elapsed progress is used, otherwise the stored sample length. The log
			// string splits it by 60, so 75 gives "1 15".
			long time = ongoing ? mRecorder.progress() : mRecorder
					.sampleLength();
			String timeStr = String.format("%1d %2d", time / 60, time % 60);
			Logger.i(TAG, timeStr);
			// Only state 1 is checked against the time limit, while state 2 still keeps the loop
			// running below.
			if (state == 1) {
				updateTime(time);
			}
			if (ongoing) {
				// Re-posts itself each second while busy, so the loop stops on its own once the
				// recorder leaves states 1 and 2.
				mHandler.postDelayed(mUpdateTimer, 1000);
			}
		}
	}

	private void updateTime(long time) {
		if (time >= MAX_RECORED_TIME) {
			onFinishRecord();
		}
	}

	public File getSampleFile() {
		return mRecorder != null ? mRecorder.sampleFile() : null;
	}

	public long getFileLength() {
		return mRecorder != null ? mRecorder.sampleLength() : -1;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops any recording and removes the sample so nothing unsent stays on disk after the
		// view leaves the window; a RuntimeException is only printed so detaching still completes.
		try {
			mRecorder.stop();
			deleteVoiceFile();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.myrecorder, this);
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		palyer = (PlayerButton) findViewById(R.id.player_btn);
		recorder = (TextView) findViewById(R.id.record_btn);
		recorder.setVisibility(View.VISIBLE);
		recorder.setOnTouchListener(this);

		palyer.setOnClickListener(this);
		palyer.setOnLongClickListener(this);

		mRecorder = new Recorder();
		mRecorder.setOnStateChangedListener(this);

	}

	public void onRecording() {

	}

	/**
	 * Runs on touch release or cancel and from the timer at the limit. The listener gets the
	 * length before the short-sample check, so it is told even about recordings that are then
	 * deleted. With MIN_LEN 1, a length below 1, such as 0, is discarded and the record button is
	 * shown again.
	 */
	public void onFinishRecord() {
		try {
			mRecorder.stop();
			File file = mRecorder.sampleFile();
			String path=file.getAbsolutePath();
			long len=mRecorder.sampleLength();
			if (onRcorderListener != null) {
				onRcorderListener.onRecordFinished(len);
			}
			if (mRecorder.sampleLength() < MIN_LEN) {
				deleteVoiceFile();// 语音长度太短,删除
			}else{
				showRecorderBtn(path,false);
				showPlayerBtn(path,len+"",true);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void showRecorderBtn(String path,boolean isShow) {
		if (isShow) {
			recorder.setVisibility(View.VISIBLE);
		}else{
			recorder.setVisibility(View.INVISIBLE);
		}
	}

	private void showPlayerBtn(String path,String time,boolean isShow) {
		if(isShow){
			palyer.setVisibility(View.VISIBLE);
			palyer.setSingleFileTime(time);
		}else{
			palyer.setVisibility(View.INVISIBLE);
		}
	}

	public void onStartRecord() {
		if (onRcorderListener != null) {
			onRcorderListener.onRecordStarted();
		}
		startVibrato();
		mRecorder.startRecording(MediaRecorder.OutputFormat.AMR_NB,
				".amr", getContext());
		if (uvMeter != null) {
			uvMeter.startVu();
		}
		updateTimerView();
	}
	private void startVibrato(){
		if(vibrator!=null){
			  // Pattern with no repeat (-1): wait 400 ms, then vibrate for 100 ms.
			  vibrator.vibrate( new long[]{400,100}, -1); 
		}
	}

	static final int BITRATE_AMR = 5900; // bits/sec

	/**
	 * Returns true only when external storage is mounted; otherwise shows a long toast and returns
	 * false.
	 */
	public static boolean checkSD(Context mCotext) {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mCotext, "储存卡已拔出，头像、图片、语音等将不可用！",
					Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP still calls onFinishRecord even if storage was missing and nothing started;
		// exceptions from stopping are caught there.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean issucc=checkSD(getContext());
			if(issucc){
				onStartRecord();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onFinishRecord();
			break;

		default:
			break;
		}
		// Consuming every event is what lets the UP or CANCEL event reach this listener after
		// DOWN.
		return true;

	}

	@Override
	public void onStateChanged(int state) {

	}

	@Override
	public void onError(int err) {

	}

	@Override
	public void onClick(View v) {
		// The player is only visible after a kept recording, so this plays the last sample.
		if(palyer.getVisibility()==View.VISIBLE&&mRecorder!=null){
			palyer.playSingleFile(mRecorder.sampleFile().getAbsolutePath());
		}
	}

	public static interface OnRcorderListener {
		public void onRecordStarted();
		public void onRecordFinished(long paramLong);
	}
	
	public void stopPlay(){
		if(palyer!=null){
			palyer.stop();
		}
	}

	/**
	 * The listener is stored rather than registered on this frame; it fires only for long presses
	 * on the player button.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		this.longClickListener=l;
	}

	@Override
	public boolean onLongClick(View v) {
		if(longClickListener!=null){
			longClickListener.onLongClick(v);
		}
		// Returning false leaves the long press unconsumed, so the player's click handler can
		// still run on release and start playback.
		return false;
	}
	
	/**
	 * Deletes the sample through the Recorder, then resets the UI by hiding the player and showing
	 * the record button.
	 */
	public void deleteVoiceFile(){
		if(recorder!=null){
			mRecorder.delete();
		}
		showPlayerBtn(null,"", false);
		showRecorderBtn(null, true);
	}
	
	/**
	 * Gives the meter the same Recorder so startVu in onStartRecord reads the active recording;
	 * the argument must be non-null.
	 */
	public void uvMeter(VUMeter uvMeter){
		this.uvMeter=uvMeter;
		this.uvMeter.setRecorder(mRecorder);
	}
	
}
