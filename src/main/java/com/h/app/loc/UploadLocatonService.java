/*
 * A background service that uploads the device's last known location on a repeating schedule.
 * onCreate starts a dedicated HandlerThread, builds a ServiceHandler on its looper and registers
 * LocationAlarmReceiver for a private broadcast action. onStartCommand schedules an inexact
 * repeating wake-up alarm that sends that broadcast every 30 seconds. The receiver posts
 * UPLOAD_LOCATION_MSG to the handler, and the handler calls uploadLocation on the service thread.
 * uploadLocation reads the latest fix from the app's location manager and sends it over HTTP. The
 * handler and looper are static so that the static receiver can reach them, which means onCreate
 * must run before any alarm broadcast arrives.
 */
package com.h.app.loc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 后台定位service
 */
public class UploadLocatonService extends Service {
	private static final String TAG = UploadLocatonService.class.getSimpleName();


	/* 运行service的线程名 */
	public static final String SERVICE_THREAD_NAME = "Yxhd.Service";

	/* 上传定位消息 */
	private static int UPLOAD_LOCATION_MSG = 9999;
	private static int UPLOAD_LOCATION_MSG_REQUEST = 9998;

	/*alarm定位消息广播*/
	private static String ALARM_LOCATION_TEST = "com.cn.yxhd.disp.location.test";

	/* service线程的id */
	private long mHandlerThreadId;

	/**
	 * Static and volatile because the static LocationAlarmReceiver posts to it; it is null until
	 * onCreate has run.
	 */
	private static volatile ServiceHandler mServiceHandler;

	private static volatile Looper mServiceLooper;

	/* 广播接受对象 */
	private LocationAlarmReceiver locationAlarmReceiver = null;

	/**
	 * Non-null exactly while an alarm is scheduled; unRegLocationAlarm uses it to decide whether
	 * there is anything to cancel.
	 */
	private PendingIntent locationPendingIntent;
	
	/**
	 * Interval in seconds of the scheduled alarm, or 0 when none is scheduled; onStartCommand
	 * compares against it to avoid rescheduling.
	 */
	private long  currentUploadInterval;
	private  YxhdLocatonManager locationManager;


	/**
	 * One client shared by every upload this service makes.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through startService and
		// stopService.
		return null;
	}


	/*
	 * 上传定位消息
	 * */
	public void uploadLocation(){
		 // Runs on the service HandlerThread, called from ServiceHandler.handleMessage.
		 RequestParams params = new RequestParams();
		 // Both the success and failure callbacks only log the server's JSON reply.
		 YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onSucessTrue(int code, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());

			}

			@Override
			public void onSucessFalse(int code, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());

			}
		};
		 // If the app, its location manager or a stored fix is missing, nothing is sent and the
		 // tick is skipped without a retry.
		 YxhdCustomApp app = YxhdCustomApp.getApp(); 
		 if(app != null){
			 // Also refreshes the locationManager field that onCreate first set.
			 locationManager=	 app.getLocationManager();
			 if(locationManager != null){
				BDLocation loc= locationManager.getLastestLocaiont();
				if(loc != null){
					double latitude = loc.getLatitude();
					double longitude = loc.getLongitude();
					
					
					// Coordinates are sent as decimal text, e.g. latitude 31.23 becomes "31.23".
					YxhdHttpImpl.updatelocation(this,asyncHttpClient, params, String.valueOf(latitude), String.valueOf(longitude),response);
					
				}
			 }
		 }

		 
	}



	@Override
	public void onCreate() {
		super.onCreate();
		// getLooper below blocks until the started thread has prepared its looper, so start must
		// come first.
		HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME);
		thread.start();
		// Recorded so handleMessage can tell whether it is running on this thread.
		mHandlerThreadId = thread.getId();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		
		// Assumes YxhdCustomApp.getApp() already returns an instance when the service is created.
		locationManager = YxhdCustomApp.getApp().getLocationManager();
		// Registered here, before onStartCommand schedules the alarm, so the first broadcast
		// already has a receiver.
		regLocationAlarmReceiver();
	}


	private long getCurrentUploadInterval() {
		return currentUploadInterval;
	}

	private void setCurrentUploadInterval(long currentUploadInterval) {
		this.currentUploadInterval = currentUploadInterval;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null) {
			super.onStartCommand(intent, flags, startId);
		}
		// The interval is fixed at 30 seconds.
		long time=30;// 单位：秒
		Logger.i(TAG," rrkd - service onStartCommand --------------time------------------"+time+"秒");
		if(time <= 0) {
			unRegLocationAlarm();
		} else {
			// A repeated start with the same interval keeps the running alarm; e.g. the first
			// start sees 0 and schedules, the second sees 30 and returns early.
			if(getCurrentUploadInterval() == time){
				return super.onStartCommand(intent, flags, startId);
			}
			// Cancelling before scheduling keeps at most one repeating alarm active.
			unRegLocationAlarm();
			regLocationAlarm(time);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void regLocationAlarmReceiver() {
		// Guard against registering the same receiver twice.
		if(locationAlarmReceiver == null) {
			locationAlarmReceiver = new LocationAlarmReceiver();
			IntentFilter filter = new IntentFilter(ALARM_LOCATION_TEST);
			registerReceiver(locationAlarmReceiver, filter);
		}
	}

	private void unRegLocationAlarmReceiver() {
		if(locationAlarmReceiver != null) {
			unregisterReceiver(locationAlarmReceiver);
			// Cleared so that a later regLocationAlarmReceiver call registers again.
			locationAlarmReceiver = null;
		}
	}

	private void regLocationAlarm(long time) {
		Intent intent = new Intent();
		intent.setAction(ALARM_LOCATION_TEST);
		// Request code 0 with the same action yields an equal PendingIntent each time, which is
		// what AlarmManager.cancel matches on.
		locationPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		long start = System.currentTimeMillis();
		setCurrentUploadInterval(time);
		// The first alarm fires now and then about every time*1000 ms, e.g. 30 becomes 30000 ms;
		// RTC_WAKEUP wakes the device, and inexact repeating lets the system shift deliveries.
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, start, time*1000, locationPendingIntent);
	}

	private void unRegLocationAlarm() {
		if(locationPendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.cancel(locationPendingIntent);
			locationPendingIntent = null;
			// Reset to 0 so the next onStartCommand does not treat the cancelled interval as still
			// running.
			setCurrentUploadInterval(0);
		}
		
		
	}

	@Override
	public void onDestroy() {
		// Quitting the looper first drops any queued upload messages; the try block ensures
		// super.onDestroy still runs if unregistering throws.
		mServiceLooper.quit();
		try {
			unRegLocationAlarmReceiver();
			unRegLocationAlarm();
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		super.onDestroy();
	}


	/**
	 * Each call reaches onStartCommand, which schedules the alarm only if the interval has
	 * changed.
	 */
	public static void startService(Context context) {
		Intent intent = new Intent(context, UploadLocatonService.class);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Logger.i(TAG,"stopService  RrkdService.class");
		Intent intent = new Intent(context, UploadLocatonService.class);
		// stopService matches the running service by component, not by this extra.
		intent.putExtra("SS", "SS");
		context.stopService(intent);
	}

	public interface IBinderService {
		public void onOrderRefresh();

		public void onSendCache();

		public void onUpdate();
	}

	/**
	 * A static nested receiver, so it reaches the service only through the static mServiceHandler.
	 */
	public static class LocationAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//发消息，然后service收到消息，执行消息处理方法
			mServiceHandler.sendEmptyMessage(UPLOAD_LOCATION_MSG);
		}

	}

	/**
	 * 定位消息处理Handler
	 */
	private final class ServiceHandler extends Handler {

		/**
		 * Binds the handler to the service thread's looper so uploads run off the main thread.
		 */
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Ignores any message that is not being handled on the service's own HandlerThread.
			if(Thread.currentThread().getId() != mHandlerThreadId) {
				return;
			}

			if(msg.what == UPLOAD_LOCATION_MSG) {
				uploadLocation();
			} 
		}
	}

}
