/*
 * Handles incoming push intents one at a time on a background HandlerThread. onStartCommand wraps
 * each intent and its start id in a Message for ServiceHandler. ServiceHandler calls
 * handleMsgReceived, then PushReceiver.finishStartingService with that id. handleMsgReceived
 * parses the data extra and inserts it through the content resolver. Sound, vibration, on-screen
 * display and a new-message broadcast follow only a successful insert. onCreate must build the
 * handler before any start command arrives; onDestroy quits its looper.
 */
package com.h.push.impl;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.h.app.base.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.landeno.customclient.YxhdCustomApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class MessageService extends Service {
	private static final String TAG = "MessageService";
	private boolean mSending;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	/**
	 * Set from the result extra on each start (0 when absent or the intent is null); it is only
	 * logged.
	 */
	private int mResultCode;
	private AsyncHttpClient rrkdHttpClient = new AsyncHttpClient();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// Start up the thread running the service. Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is accepted here and skipped by ServiceHandler, but still reaches
		// finishStartingService.
		mResultCode = intent != null ? intent.getIntExtra("result", 0) : 0;

		if (mResultCode != 0) {
			Log.v(TAG, "onStart: #" + startId + " mResultCode: " + mResultCode);
		}

		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
		// START_NOT_STICKY: after the process is killed, the system does not recreate the service
		// unless new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Looper.quit discards messages still queued, so intents posted but not yet handled are
		// dropped.
		mServiceLooper.quit();
	}

	/**
	 * Runs on the handler thread. Empty or missing data returns early. count, sum and sequence are
	 * only logged, defaulting to 0, -1 and -1. A null parse result drops the message.
	 */
	public void handleMsgReceived(Intent intent) {
		if (intent != null) {

			Bundle bundle = intent.getExtras();
			String msgBody = bundle.getString("data");
			Logger.d(TAG, "============== : " + msgBody);
			if (!TextUtils.isEmpty(msgBody)) {

				long count = intent.getLongExtra("count", 0);
				int amout = intent.getIntExtra("sum", -1);
				int sequence = intent.getIntExtra("sequence", -1);

				Logger.i(TAG, "count = " + count + ", amout = " + amout + ", sequence = " + sequence);

				PushMsgPlayer.PushMessage pushMessage = PushMsgPlayer.PushMessage.parser(msgBody);
				if (pushMessage == null) { // 信息错误，则丢弃
					return;
				}
				Uri uri = null;
				try {
					// A JSONException is printed and leaves uri null, which suppresses the alert
					// steps below.
					uri = insertMessage(pushMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Type 1 sends the Q&A broadcast before the uri check, so it fires even when the
				// insert failed.
				if (pushMessage.MSG_TYPE == 1) {

					broadAskMsg(pushMessage);
				}

				Logger.i(TAG, uri);
				// 发送消息
				if (uri != null) {

					YxhdCustomApp app = YxhdCustomApp.getApp();
					app.getMsgPalyer().playDidiSound();
					app.getMsgPalyer().playVibrate();
					YxhdCustomApp.getApp().getYxhdPushManager().getMsgPlayer().DisplayMsg(pushMessage);

					// 发送广播
					Intent broadcastIntent = new Intent("客户端推送新消息");
					sendBroadcast(broadcastIntent);

				}
			}

		}
	}

	/**
	 * The pushMessage argument is not attached; receivers get only the action.
	 */
	private void broadAskMsg(PushMsgPlayer.PushMessage pushMessage) {
		Intent broadcastIntent = new Intent("推送问答消息给问答界面");
		sendBroadcast(broadcastIntent);
	}

	private Uri insertMessage(PushMsgPlayer.PushMessage msg) throws JSONException {

		return stroeNormalMessage(msg);
	}

	/**
	 * Queries the whole message URI with no selection and is true when any row exists; a null
	 * cursor counts as empty.
	 */
	private boolean isMessageExist() {
		Cursor cursor = getContentResolver().query(PushMsgProvider.MESSAGE_URI, null, null, null, null);
		boolean isExist = false;
		if (cursor == null) {
			isExist = false;
		} else if (cursor.getCount() == 0) {
			isExist = false;
			cursor.close();
		} else {
			isExist = true;
			cursor.close();
		}
		return isExist;
	}

	/**
	 * Copies in 512-byte chunks, flushing after each write, until read returns -1.
	 */
	private void copy(File sourceFile, File destinationFile) throws IOException {
		FileInputStream fi = new FileInputStream(sourceFile);
		FileOutputStream fo = new FileOutputStream(destinationFile);
		int limit = 512;
		byte[] rb = new byte[limit];
		int c = 0;
		c = fi.read(rb, 0, limit);
		while (c != -1) {
			fo.write(rb, 0, c);
			fo.flush();
			c = fi.read(rb, 0, limit);
		}
		fi.close();
		fo.close();

	}

	/**
	 * Returns null for a null message without touching the resolver; otherwise it returns whatever
	 * insert returns.
	 */
	private Uri stroeNormalMessage(PushMsgPlayer.PushMessage msg) {
		Uri uri = null;
		if (msg != null) {
			uri = getContentResolver().insert(PushMsgProvider.MESSAGE_URI, msg.toContentValues());
		}
		return uri;
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;
			if (intent != null) {
				String action = intent.getAction();
				handleMsgReceived(intent);
			}
			// Called with the start id for every handled message, including those with a null
			// intent.
			PushReceiver.finishStartingService(MessageService.this, serviceId);
		}
	}
}
