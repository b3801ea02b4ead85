/*
 * A TextView that plays a voice clip given by URL, showing the clip's length as text and a left
 * icon for an idle, loading or playing state. play looks for a cached copy named by the MD5 of the
 * URL plus "amr". If there is none, it starts a DownloadVoicTask, which writes the file under DIR
 * and then calls playFile. currentStat is the shared state: setCurrentStat stores it and posts
 * refreshIcon, and refreshIcon either stops or keeps alive a 300 ms frame loop. setVoicUrl must
 * run before play, because it sets DIR and the default URL.
 */
package com.h.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.base.Logger;
import com.h.app.base.MD5;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlayerButton extends TextView {

	/**
	 * Created lazily in playFile, then released and set to null by the completion listener, stop
	 * and onDetachedFromWindow; null means nothing is playing.
	 */
	private MediaPlayer mediaPlayer;

	private static final int STATA_NORMAL = 0;
	private static final int STATA_LOADING = 1;
	private static final int STATA_PALYING = 2;

	public static final String TAG = "PlayerButton";

	/**
	 * Holds one of the three STATA_ values; refreshIcon reads it to pick the icon, and play reads
	 * it so that it starts a download only when the button is STATA_NORMAL.
	 */
	private int currentStat = STATA_NORMAL;

	private String DIR;

	private String url;

	private DownloadVoicTask downloadVoicTask;

	/**
	 * The player is released and nulled so the next playFile builds a fresh one. Resetting to idle
	 * then cancels the icon animation.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Logger.i(TAG, "onCompletion------------");
			mediaPlayer.stop();// 停止音频的播放
			mediaPlayer.release();// 释放MediaPlayer对象
			mediaPlayer = null;
			PlayerButton.this.reset();
		}
	};

	public PlayerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		refreshIcon();
	}

	public PlayerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public PlayerButton(Context context) {
		this(context, null);
		init();
	}

	private String time;

	/**
	 * Builds DIR as yxhd/custom/voice under external storage, stores the default URL used by
	 * play(null), and shows the time with a double-quote mark after it, so time "5" shows 5".
	 */
	public void setVoicUrl(String URL, String time) {
		DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
				.toString()
				+ File.separator
				+ "yxhd"
				+ File.separator
				+ "custom"
				+ File.separator + "voice";
		this.url = URL;
		this.time = time;
		setText(this.time + "\"");
		this.refreshIcon();
	}

	public int getCurrentStat() {
		return currentStat;
	}

	/**
	 * Idle removes any pending frame callback, which ends the animation, and loading shows a
	 * static icon. Playing draws the next frame and reposts runable, which calls back here after
	 * 300 ms, so the loop lasts until the state leaves STATA_PALYING.
	 */
	public void refreshIcon() {
		int stat = getCurrentStat();
		Drawable left = null;
		switch (stat) {
		case STATA_NORMAL:
			handler.removeCallbacks(runable);
			left = getResources().getDrawable(R.drawable.pl0);
			setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			break;
		case STATA_LOADING:
			left = getResources().getDrawable(R.drawable.n12);

			setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
			break;
		case STATA_PALYING:
			updatePlayingIcon();
			handler.postDelayed(runable, 300);
			break;
		}

	}

	Handler handler = new Handler();
	Runnable runable = new Runnable() {

		@Override
		public void run() {
			refreshIcon();
		}
	};
	/**
	 * Index of the next playing frame, cycled 0, 1, 2 by updatePlayingIcon; it is never reset, so
	 * a new playback starts on whichever frame comes next.
	 */
	int palyingCate = 0;

	private void updatePlayingIcon() {
		Drawable left;
		left = getResources().getDrawable(R.drawable.pl1);
		// Frames repeat pl1, pl2, pl3: from 0 it shows pl1 and moves to 1, and from 2 it shows pl3
		// and wraps to 0.
		if (palyingCate == 0) {
			left = getResources().getDrawable(R.drawable.pl1);
			palyingCate++;
		} else if (palyingCate == 1) {
			left = getResources().getDrawable(R.drawable.pl2);
			palyingCate++;
		} else if (palyingCate == 2) {
			left = getResources().getDrawable(R.drawable.pl3);
			palyingCate = 0;
		}
		setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
	}

	public void setSingleFileTime(String time) {
		setText(time + "\"");
		this.refreshIcon();
	}

	/**
	 * Plays a local path directly with no download; a missing file is only logged.
	 */
	public void playSingleFile(String path) {
		Logger.i(TAG, path);
		String url = path;
		File file = new File(url);
		try {
			if (file == null || !file.exists()) {
				Logger.i(TAG, " path IS NULL");
				return;
			} else {
				try {
					playFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Downloads params[0] to DIR/params[1] off the UI thread; play passes the URL and
	 * MD5(URL)+"amr", the same name getLocalVoiceFile looks for.
	 */
	class DownloadVoicTask extends
			AsyncTask<String, Integer, Integer> {
		private String urlStr;

		@Override
		protected Integer doInBackground(String... params) {
			// setCurrentStat only posts the icon refresh, so it can be called here on the
			// background thread.
			setCurrentStat(STATA_LOADING);
			urlStr = params[0];
			String fileName = params[1];

			try {
				URL url = new URL(urlStr);
				String path = DIR + File.separator + fileName;// 存储路径
				Logger.i(TAG, "path " + path);
				File f = new File(path);
				// Any earlier copy is deleted first so that createNewFile returns true, and the
				// copy below runs only when it does.
				if (f.exists()) {
					f.delete();
				}
				boolean isCrteated = f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				if (url != null && isCrteated) {
					InputStream inputStream = url.openStream();
					byte[] temp = new byte[1024];
					int i = 0;
					// Copies in 1 KB chunks until read returns -1 at the end of the stream.
					while ((i = inputStream.read(temp)) > 0) {
						fos.write(temp, 0, i);
					}
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				new File(DIR + File.separator + fileName).delete();
				return 0;
			}
			// 0 after a caught exception, whose partial file is deleted, so it is not played.
			return 100;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			setCurrentStat(STATA_LOADING);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 100 is the success code from doInBackground; any other result returns the button to
			// idle.
			if (result == 100) {
				setCurrentStat(STATA_PALYING);
				// Looks the file up by the URL that was downloaded, using the same naming as
				// getLocalVoiceFile.
				File file = PlayerButton.getLocalVoiceFile(urlStr);
				if (file != null) {
					try {
						playFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					reset();
				}
			} else {
				reset();
			}
		}
	}

	/**
	 * Returns true when external storage is mounted; otherwise it shows a toast and returns false,
	 * so every lookup made without a card shows the toast again.
	 */
	public static boolean checkSD(Context mCotext) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(mCotext, "储存卡已拔出，头像、图片、语音等将不可用！",
					Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Maps a URL to its cached file, named by the MD5 of the URL plus "amr". The file lives under
	 * the voice directory when the card is mounted, or under the app cache directory when it is
	 * not. The File is returned even when it does not exist, so callers must test exists().
	 */
	public static File getLocalVoiceFile(String url) {

		YxhdCustomApp mContext = YxhdCustomApp.getApp();

		File file;
		if (checkSD(mContext)) {
			String DIR = Environment.getExternalStorageDirectory()
					.getAbsolutePath().toString()
					+ File.separator
					+ "yxhd"
					+ File.separator
					+ "custom"
					+ File.separator + "voice";
			String localPath = DIR + File.separator + MD5.MD5Encode(url) + "amr";
			file = new File(localPath);
			if (file.exists())
				return file;
		} else {
			String localPath = mContext.getCacheDir().getAbsolutePath()
					+ File.separator + MD5.MD5Encode(url) + "amr";
			file = new File(localPath);
			if (file.exists())
				return file;
		}
		return file;
	}

	/**
	 * Returns true when the directory already exists or mkdirs creates it.
	 */
	public static boolean createVoiceDir(String dir) {
		String home = dir;
		File dirFile = new File(home);

		if (!dirFile.exists()) {
			return dirFile.mkdirs();
		}

		return true;
	}

	/**
	 * A null argument falls back to the URL stored by setVoicUrl.
	 */
	public void play(String URL) {
		String url = URL;
		if (url == null)
			url = this.url;
		File file = getLocalVoiceFile(url);
		if (file != null && file.exists()) {
			try {
				playFile(file);
			} catch (IOException e) {
				// A cached file that fails to load is treated as corrupt: it is deleted and
				// downloaded again, and the download plays it on success.
				file.delete();
				if (createVoiceDir(DIR)) {// 如果目录存在则开始执行下载。
					// Only an idle button starts a download, so repeated taps while loading or
					// playing do not start another one.
					if (currentStat == STATA_NORMAL) {
						downloadVoicTask = new DownloadVoicTask();
						if (downloadVoicTask.getStatus() != AsyncTask.Status.RUNNING) {
							downloadVoicTask.execute(url, MD5.MD5Encode(url)
									+ "amr");
						}
					}
				}
			}
		} else {
			// Without a mounted card no download is tried; checkSD has already shown the toast.
			if (checkSD(this.getContext()))
				if (createVoiceDir(DIR)) {// 如果目录存在则开始执行下载。
					if (currentStat == STATA_NORMAL) {
						downloadVoicTask = new DownloadVoicTask();
						if (downloadVoicTask.getStatus() != AsyncTask.Status.RUNNING) {
							downloadVoicTask.execute(url, MD5.MD5Encode(url)
									+ "amr");
						}
					}
				}
		}
	}

	/**
	 * Acts only when no player exists. Otherwise it just sets the playing state. On IOException the
	 * player is released and the state reset, then it is rethrown so play can re-download, while
	 * other failures are only logged.
	 */
	private void playFile(File file) throws IOException {
		// Set before the player is created so that the frame animation starts at once.
		setCurrentStat(STATA_PALYING);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(onCompletionListener);
			if (!mediaPlayer.isPlaying()) {
				try {
					mediaPlayer.setDataSource(file.getAbsolutePath());
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					mediaPlayer.release();
					mediaPlayer = null;
					reset();
					throw e;
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();// 停止音频的播放
			mediaPlayer.release();// 释放MediaPlayer对象
			mediaPlayer = null;
			reset();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Does nothing when idle; otherwise releases the player and returns the icon to idle.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();// 停止音频的播放
			mediaPlayer.release();// 释放MediaPlayer对象
			mediaPlayer = null;
			reset();
		}
	}

	private void reset() {
		setCurrentStat(STATA_NORMAL);
	}

	/**
	 * The icon update is posted rather than run directly because DownloadVoicTask calls this from
	 * its background thread, and views must be changed on the UI thread.
	 */
	public void setCurrentStat(int currentStat) {
		this.currentStat = currentStat;
		this.post(new Runnable() {
			@Override
			public void run() {
				refreshIcon();
			}
		});
	}
}
