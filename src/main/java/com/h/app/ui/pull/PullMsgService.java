/*
 * Polls a server for messages on a repeating alarm and rebroadcasts each returned item inside the
 * app. The alarm reaches PullMsgAlarmReceiver, which takes a partial wake lock while the screen is
 * off and posts PULL_MSG_REQUEST to ServiceHandler on a background HandlerThread. ServiceHandler
 * forwards message 20 to handler, which runs pullMsg; each item of the reply is queued as message
 * 250, one second apart, and sent by sendMsgAspush. The static looper, service handler and wake
 * lock are shared with the static receiver, and onCreate sets them up before it registers that
 * receiver.
 */
package com.h.app.ui.pull;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.h.app.base.Logger;
import com.h.app.base.YxhdHttpImpl;
import com.h.app.base.YxhdJsonHttpResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullMsgService extends Service{

	public static final String SERVICE_THREAD_NAME = "PullMsgService.Service";
	
	private static final String TAG = PullMsgService.class.getSimpleName();
	private static volatile Looper mServiceLooper;
	/**
	 * Static so the static PullMsgAlarmReceiver can post to it; it is assigned only in onCreate.
	 */
	private static volatile ServiceHandler mServiceHandler;
	/**
	 * One lock shared by the receiver, which acquires it, and the service, which releases it; it
	 * is made non-reference-counted before each acquire, so a single release frees it.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	/**
	 * ServiceHandler compares the current thread with this id before acting on a message.
	 */
	private long mHandlerThreadId;
	/**
	 * Interval in seconds (300). It is the fallback when a change request has no "time" extra, and
	 * the starting value of oldTime.
	 */
	public final static  long defaultPullTime = 5*60;
	
	/**
	 * The only what-code ServiceHandler acts on; the alarm receiver sends it.
	 */
	private static final int PULL_MSG_REQUEST = 9529;  //推送消息
	/**
	 * Used both by the alarm's PendingIntent and by the receiver's IntentFilter; alarms reach the
	 * receiver only while the two match.
	 */
	private static String ALARM_PULLMSG_TEST= "com.cn.yxhd.pullmsg.advice";
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private PendingIntent locationPendingIntent;
	private PullMsgAlarmReceiver pullMsgAlarmReceiver= null;
	private long   count = 0;
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	
	/**
	 * Returning null means clients cannot bind; the service is driven only through start intents.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public interface IBinderService {
		void onOrderRefresh();
		void onSendCache();
		void onUpdate();
	}
    
   
    /**
     * Built with the no-argument constructor in a field initializer, so it uses the looper of the
     * thread that constructs the service, which is the main thread. Message 250 carries the item
     * index in arg2 and the batch size in arg1.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
        
			if(msg.what==20){
				//拉取消息
				pullMsg();
			}
			
			if(msg.what==250){
				String data = (String)msg.obj;
				sendMsgAspush(data, msg.arg2, msg.arg1);
			
			 }
        }
    };
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Sends one request with empty parameters. The wake lock is released on onSucessFalse,
	 * onFailure, an empty data array or a JSON error; otherwise it is released after the last
	 * broadcast.
	 */
	private void pullMsg()
	{
	
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {
			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, "pullMsg---onSucessTrue---1111111111111 "+formatter.format(new Date(System.currentTimeMillis())));
			    if(handler!=null && response!=null)
			    {
			    	try
			    	{
			    		JSONArray jArray = response.getJSONArray("data");
			    		int len = jArray.length();
			    		// No item will reach sendMsgAspush, so the lock has to be freed here.
			    		if (len == 0) {
			    			releaseWakeLock();
			    		}
			    		
			    		for(int i=0;i<len;i++){
			    			JSONObject josn = jArray.getJSONObject(i);
			    			Message msg=handler.obtainMessage();
				    		msg.what=250;
				    		msg.arg1 = len;
				    		msg.arg2 = i;
				    		msg.obj = josn.toString();
				    		// With three items, broadcasts go out after 0, 1000 and 2000 ms, with
				    		// arg2 set to 0, 1 and 2 and arg1 set to 3.
				    		handler.sendMessageDelayed(msg, i*1000);
			    			
			    		}
			    		
			    	}
			    	catch(JSONException e)
			    	{
			    		e.printStackTrace();
			    		// Once parsing fails, the item at len - 1 is never queued, so the lock is
			    		// freed now. Any items queued before the failure are still broadcast.
			    		releaseWakeLock();
			    	}
			    }
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				releaseWakeLock();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				releaseWakeLock();
			}
		};

		RequestParams params = new RequestParams();
		YxhdHttpImpl.pullMsg(this, asyncHttpClient, params, response);
	}
	
	/**
	 * Sends one item as a broadcast limited to this app's package. The JSON text goes under
	 * "data", its index under "sequence" and the batch size under "sum".
	 */
	private void sendMsgAspush(String msg, int sequence, int len){
		
		Intent intent = new Intent(); 
		intent.setAction("com.h.app.push.PUSH_MESSAGE");
		intent.setPackage(getPackageName());
		Bundle bundle = new Bundle(); 
		bundle.putString("data", msg);
		bundle.putLong("count", count);
		bundle.putInt("sum", len);
		bundle.putInt("sequence", sequence);
		intent.putExtras(bundle);  
		sendBroadcast(intent); 
		// The wake lock is not reference-counted, so it is released only after the last
		// broadcast of a batch.
		if (sequence == len - 1) {
			releaseWakeLock();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i(TAG, "onCreate   ------111111111-------------- pullmsg");
		//启动单独线程处理定时拉取请求
		HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME);
		thread.start();
		//获得该新启线程的id号，避免在主线程中处理
		mHandlerThreadId = thread.getId();
		// getLooper waits until the started thread has a looper. Handing that looper to
		// ServiceHandler keeps alarm handling off the main thread.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		//定时拉取消息
		long rtime = 86400L;
        if (rtime < 0) {
        	return;
        }
       
		// 86400 seconds is one day. Recording it in oldTime makes a later change request with the
		// same value a no-op.
		oldTime = rtime;
		// The receiver is registered before the alarm is set, so the first alarm has a listener.
		regPullmsgAlarmReceiver();
		regLocationAlarm(rtime);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG, "onStartCommand   -------111111111------------pullmsg");
		// On API 26 and later the service is moved to the foreground with notification id 2, built
		// for the channel id "消息服务".
		if (Build.VERSION.SDK_INT >= 26) {
			Notification notification = new Notification.Builder(this.getApplicationContext(), "消息服务").build();
			startForeground(2, notification);
		}
		// A null intent, or one without changeAlarm equal to "change", leaves the alarm as it is.
		if (intent != null) {
			String changeAlarm = intent.getStringExtra("changeAlarm");
			if (!TextUtils.isEmpty(changeAlarm) && changeAlarm.equals("change")) {
				// 重设拉取间隔
				long rtime = intent.getLongExtra("time", defaultPullTime);
				// Zero turns polling off. Setting oldTime to 0 means any later nonzero value gets
				// applied.
				if (rtime == 0) {
					unRegLocationAlarm();
					unRegPullmsgAlarmReceiver();
					oldTime = 0;
					return super.onStartCommand(intent, flags, startId);
				}
				if(rtime==oldTime)return super.onStartCommand(intent, flags, startId);
				oldTime = rtime;
				
				
				// The old alarm is cancelled before the new one is set. The receiver is registered
				// again in case a zero request removed it. The new schedule again starts at 18
				// o'clock today.
				unRegLocationAlarm();
				regPullmsgAlarmReceiver();
				regLocationAlarm(oldTime);
				Logger.i(TAG, "onStartCommand-------111111111------pullmsg------oldTime ="+oldTime);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
    
	private void regPullmsgAlarmReceiver()
	{
		
		// The null check prevents registering the same receiver twice.
		if(pullMsgAlarmReceiver == null)
		{
			pullMsgAlarmReceiver= new PullMsgAlarmReceiver();
			IntentFilter fileter = new IntentFilter(ALARM_PULLMSG_TEST);
			registerReceiver(pullMsgAlarmReceiver, fileter);
		}
	}
	private void unRegPullmsgAlarmReceiver()
	{
		if(pullMsgAlarmReceiver != null)
		{
			unregisterReceiver(pullMsgAlarmReceiver);
			// Clearing the field lets regPullmsgAlarmReceiver register again later.
			pullMsgAlarmReceiver = null;
		}
	}
	/**
	 * Sets an RTC wakeup alarm that first fires today at 18 o'clock plus a random minute, then
	 * repeats every rtime seconds. If that time has already passed, AlarmManager delivers the
	 * first alarm at once.
	 */
	private void regLocationAlarm(long rtime) {
		Intent intent = new Intent();
		intent.setAction(ALARM_PULLMSG_TEST);
		// Request code 0 and the fixed action make every call yield a matching PendingIntent,
		// which is what unRegLocationAlarm cancels.
		locationPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);	
		
		// 首次在当天18点的随机分钟触发
		Calendar  calendar = Calendar.getInstance();
		Random r = new Random();
		int min = Math.abs(r.nextInt())%60;
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 18, min);
		
		Logger.i(TAG, "----------====-regLocationAlarm ----11111 ---------"+sdf.format(new Date(calendar.getTimeInMillis())));
		
		// Seconds are converted to milliseconds: 86400 becomes 86,400,000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),  rtime *1000, locationPendingIntent);
	}

	private void unRegLocationAlarm() {
		// Only cancels if an alarm was set; clearing the field makes a second call do nothing.
		if (locationPendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(locationPendingIntent);
			locationPendingIntent = null;
		}
	}
	
	


    public static class PullMsgAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			maybeAquireWakelock(context);
			Logger.i(TAG, "---------------ararm -------1111111-------PULL_MSG_REQUEST------------------");
			mServiceHandler.sendEmptyMessage(PULL_MSG_REQUEST);
		}
		
	}
	/**
	 * Takes the lock only while the screen is off, keeping the CPU awake through the request and
	 * the broadcasts. With the screen on nothing is acquired, and the later releases find no lock
	 * held.
	 */
	public static void maybeAquireWakelock(Context context) {
        PowerManager mPowerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        
        if (!mPowerManager.isScreenOn()) {
            if (mWakeLock == null) {
                mWakeLock =  mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rrkd_WakeLock");
            }
            // Avoids a second acquire when an alarm arrives while an earlier pull still holds the
            // lock.
            if (!mWakeLock.isHeld()) {
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire();
            }
        }
    }
    /**
     * Can be called repeatedly; it releases only a lock that exists and is held.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
	/**
	 * Handles messages on the background thread. Forwarding to handler means pullMsg runs on
	 * handler's thread, not here.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().getId() == mHandlerThreadId) {
				switch (msg.what) {
				case PULL_MSG_REQUEST:
                  handler.sendEmptyMessage(20);
				  break;
				}
			}
		}
	}


	@Override
	public void onDestroy() 
	{
		Logger.i(TAG, "----------====-DDDDD----onDestroy ----1111111-------------");
		// Wrapped so that an exception while unregistering still lets the looper quit and the lock
		// be released.
		try
		{
			unRegPullmsgAlarmReceiver();
			unRegLocationAlarm();
		}
		catch(Exception e)
		{
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		mServiceLooper.quit();
		releaseWakeLock();
		count = 0;
		super.onDestroy();
	}

	/**
	 * Starts the service with no extras; on first start, onCreate sets the daily alarm.
	 */
	public static void startService(Context context) {
		Logger.i(TAG,"----------====-----START --------11111---------");
		Intent startIntent = new Intent(context, PullMsgService.class);
		context.startService(startIntent);
	}
	
	/**
	 * rtime is in seconds. 0 stops polling while the service keeps running, and a value equal to
	 * the current one is ignored.
	 */
	public static void startServiceBytime(Context context,long rtime) {
		Logger.i(TAG,"----------====-----startServiceBytime ------1111111-----------");
		Intent startIntent = new Intent(context, PullMsgService.class);
		startIntent.putExtra("changeAlarm", "change");
		startIntent.putExtra("time",rtime);
		context.startService(startIntent);
	}

	/**
	 * Stopping the service runs onDestroy, which cancels the alarm and frees the lock.
	 */
	public static void stopService(Context context) {
		Logger.i(TAG,"----------====-----STOP ----------1111111-------");
		Intent stopIntent = new Intent(context, PullMsgService.class);
		context.stopService(stopIntent);
	}

	
	/**
	 * Interval in seconds of the alarm now set, or 0 while polling is off.
	 */
	long oldTime = defaultPullTime;
}
