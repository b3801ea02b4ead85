/*
 * Runs a background Android service that keeps an XMPP connection to a push server open and
 * checked. Start intents reaching onStartCommand are filtered and put on actionQueue, and the
 * AutoConnect daemon thread takes them one at a time, so every connect, ping, keepalive and
 * disconnect runs on that single worker. Settings arrive with ACTION_INIT, are written to
 * SharedPreferences and reread by each init. The network strategy picks the intervals of two
 * repeating wake-up alarms, and connection status changes are stored and rebroadcast as
 * ACTION_CONNECTION_STATUS.
 */
package com.landeno.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.h.app.base.BaseApp;
import com.h.app.base.Logger;
import com.landeno.push.jabberd.ConnectionStatusObserver;
import com.landeno.push.jabberd.XmppConnectionManager;
import com.landeno.push.jabberd.exception.ConnectionInUseException;
import com.landeno.push.jabberd.utils.Network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PushService extends Service {
	
	/**
	 * Single worker thread that owns every use of connection; the timestamps below are read and
	 * written only here, so they need no locking.
	 */
	final class AutoConnect extends Thread {
		
		public static final int INIT = 0x1;
		public static final int KEEPALIVE = 0x2;
		public static final int END = 0x3;
		
		/**
		 * Attempts per connect() round, made back to back with no pause between them.
		 */
		private static final int RECONNECT_RETYR_TIME = 6;
		/**
		 * Minimum gap in milliseconds between connect rounds; ping() also waits this long after
		 * the last round before probing.
		 */
		private static final int RECONNECT_INTERVAL = 5000;
		private static final int PING_RETRY_TIME = 3;
		private static final int PING_INTERVAL = 5000;
		/**
		 * Each ping waits up to 10000 ms, so a failed probe of PING_RETRY_TIME attempts can hold
		 * the worker for about 30 seconds.
		 */
		private static final int PING_TIMEOUT = 1000 * 10;
		
		/**
		 * Stamped at the end of every connect round, whether it succeeded or not.
		 */
		private long lastTryConnectingTime = 0;
		private long lastPingSuccessTime = 0;
		
		private volatile boolean stopRequested = false;
		
		@Override
		public void run() {
			// take() blocks until an action arrives; requestStop interrupts it, the catch swallows
			// the InterruptedException, and the loop test then ends the thread.
			while(!stopRequested) {
				try {
					Intent intent = actionQueue.take();
					Logger.e(TAG, "" + intent);
					handleMsg(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Disconnects on this thread once the loop ends, after any action already running has
			// finished.
			clearup();
		}
		
		public void requestStop() {
			stopRequested = true;
			this.interrupt();
		}
		
		/**
		 * Queued intents always carry an action, so action is assumed non-null here.
		 */
		private void handleMsg(Intent intent) throws ConnectionInUseException {
			String action = intent.getAction();
			try {
				if(action.equals(ACTION_INIT)) {
					
					Bundle bundle = intent.getExtras();
					//save connection info
					
					storeConnectionConfig(bundle);
					//build connection
					init();
					
				}
				else if(action.equals(ACTION_PING))
				{
					ping();
				}
				else if(action.equals(ACTION_KEEPALIVE)) {
					keepalive();
				}
				else if(action.equals(ACTION_PAUSE)) {
					//断开连接
					if(connection != null && connection.isConnected()) {
						try {
							// Dropping the reference makes the next ping or keepalive rebuild the
							// connection through init().
							connection.disconnect();
							connection = null;
							Logger.d(TAG, "connection is disconnect");
						} catch (ConnectionInUseException e) {
							e.printStackTrace();
						}
					}
				}
				else {
					Logger.e(TAG, "Unknown message " + action);
				}
			} finally {
				// Released after every message, success or failure; since reference counting is
				// off, one release frees the lock however many times it was acquired.
				if (mWakeLock != null && mWakeLock.isHeld()) {
					mWakeLock.release();
				}
			}
		}
		
		private void keepalive() throws ConnectionInUseException {
			//connection可能已被释放，需重新建立
			if(connection == null) {
				// init() already attempts a connection, so the connect() below is usually
				// throttled: with the round stamped at t, a call before t + 5000 does nothing.
				init();
			}
			
			if(connection.isConnected() == false) {
				connect();
			} else {
				connection.sendKeepalive();
			}
		}
		
		private void ping() throws ConnectionInUseException {
			
			if(connection == null) {
				init();
			}
			
			if(connection.isConnected() == false) {
				connect();
			} else {
				long now = System.currentTimeMillis();
				Log.d(TAG, "--------PING_INTERVAL "+PING_INTERVAL);
				// Probes only when the last good pong is older than 5000 ms and no connect round
				// ran in the last 5000 ms; e.g. a pong 3 s ago skips the probe.
				if((now - lastPingSuccessTime) > PING_INTERVAL && (now - lastTryConnectingTime > RECONNECT_INTERVAL)) {
					int tryTime = PING_RETRY_TIME;
					boolean pingSuccess = false;
					while(tryTime > 0 && !pingSuccess && !stopRequested) {
						try {
							connection.pingAndWaitPong(PING_TIMEOUT);
							lastPingSuccessTime = System.currentTimeMillis();
							pingSuccess = true;
						} catch (Exception e) {
							tryTime--;
						}
					}
					
					// Because the probe began more than RECONNECT_INTERVAL after the last round,
					// connect() below is not throttled.
					if(!pingSuccess) {
						//断线进程先挂
						connection.disconnect();
						//打开链接
						connect();
					}
				}
			}
		}
		
		private void init() throws ConnectionInUseException {
			
			// Values not yet stored read as null strings and port 0.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			
			// An existing connection is reconfigured in place and dropped, so its fresh settings
			// take effect on the connect() below.
			if(connection != null) {
				connection.setHost(settings.getString("xmpp_host", null));
				connection.setPort(settings.getInt("xmpp_port", new Integer(0)));
				connection.setDomain(settings.getString("xmpp_domain", null));
				connection.setName(settings.getString("xmpp_name", null));
				connection.setPassword(settings.getString("xmpp_password", null));
				
				connection.disconnect();
			} else {
				XmppConnectionManager.Builder builder = new XmppConnectionManager.Builder(PushService.this);
				connection = builder.Host(settings.getString("xmpp_host", null))
			              .Port(settings.getInt("xmpp_port", new Integer(0)))
			              .Domain(settings.getString("xmpp_domain", null))
			              .Name(settings.getString("xmpp_name", null))
			              .Password(settings.getString("xmpp_password", null)).Source(source).build();
			}
			
			// Done on both paths so status changes reach connectionObserver, which updates
			// connectionStatus and broadcasts it.
			connection.registerStatusListener(connectionObserver);
			
			connect();
		}
		
		private void clearup() {
			Logger.e(TAG, "clear up");
			if(connection != null) {
				try {
					connection.disconnect();
				} catch (ConnectionInUseException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void connect() {
			
			// Returns before stamping lastTryConnectingTime, so the first call after the network
			// comes back is not throttled.
			if(!Network.isNetworkUsable(PushService.this)) {
				return;
			}
			
			if(!connection.isConnected()) {
				long now = System.currentTimeMillis();
				// Rounds closer than RECONNECT_INTERVAL are skipped, e.g. a round stamped 2 s ago
				// makes this call a no-op.
				if((now - lastTryConnectingTime) > RECONNECT_INTERVAL) {
					int tryTime = RECONNECT_RETYR_TIME;
					// Here the flag means the connect call succeeded; stopRequested cuts a round
					// short when the service is shutting down.
					boolean pingSuccess = false;
					while(tryTime > 0 && !pingSuccess && !stopRequested) {
						try {
							Logger.e(TAG, "connect start");
							connection.connect();
							pingSuccess = true;
							Logger.e(TAG, "connect end");
						} catch (Exception e) {
							e.printStackTrace();
							tryTime--;
							Logger.e(TAG, "connect error");
						}
					}
					lastTryConnectingTime = System.currentTimeMillis();
				}
			}
		}
		
		/**
		 * 保存链接服务器需要的信息
		 * bld: 传入的Bundle
		 */
		private void storeConnectionConfig(Bundle bld) {
			// commit() writes synchronously, so the init() that follows in handleMsg reads these
			// values; a missing port in the bundle is stored as 0.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString("xmpp_host", bld.getString("xmpp_host"));
			editor.putInt("xmpp_port", bld.getInt("xmpp_port"));
			editor.putString("xmpp_domain", bld.getString("xmpp_domain"));
			editor.putString("xmpp_name", bld.getString("xmpp_name"));
			editor.putString("xmpp_password", bld.getString("xmpp_password"));
			
			editor.commit();
			Log.i(TAG, "connection config stored");
		}
	}
	
	private static final String TAG = PushService.class.getSimpleName();
	public static final String PREFS_NAME = "XMPP_SETTING";
	
	public static final String ACTION_INIT = "com.h.app.push.INIT";
	public static final String ACTION_PING = "com.h.app.push.PING";
	public static final String ACTION_KEEPALIVE = "com.h.app.push.KEEP_ALIVE";
	public static final String ACTION_PUSH_MESSAGE = "com.h.app.push.PUSH_MESSAGE";
	
	public static final String ACTION_CONNECTION_STATUS = "com.h.app.push.CONNECTION_STATUS";
	
	public static final String ACTION_CHANGE_NETWORK_STRATEGY = "com.h.app.push.CHANGE_NETWORK_STRATEGY";
	public static final String ACTION_PAUSE = "com.h.app.push.PAUSE";
	public static final String ACTION_STOP = "com.h.app.push.STOP";
	
	/**
	 * Set in onCreate and cleared in onDestroy so getCurrentConnection can reach the running
	 * instance statically.
	 */
	private static PushService currentService;
	/**
	 * Static so maybeAquireWakelock, called with any Context, and the worker's release share one
	 * lock.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	private BlockingQueue<Intent> actionQueue;
	/**
	 * A thread can be started only once, so each service instance gets its own worker, started in
	 * onCreate.
	 */
	private AutoConnect keepAlive = new AutoConnect();
	
	private PendingIntent pingPendingIntent;
	private PendingIntent keepalivePendingIntent;
	
	private BroadcastReceiver networkReceiver;
	private AlarmReceiver alarmReceiver;
	
	private XmppConnectionManager connection;
	
	//网络状态
	public static final int UNSTABLE_FAST = 0x01;	//网络不稳定切换频繁
	/**
	 * STABLE_SLOW and NORMAL carry the same comment but get different intervals in
	 * setNetworkStrategy; NORMAL, NONE and unknown values all take the default branch.
	 */
	public static final int STABLE_SLOW = 0x02;	//网络稳定
	public static final int NORMAL = 0x03;	//网络稳定
	public static final int NONE = 0x04;	//无网络状态
	
	/**
	 * Starts as NONE so the first setNetworkStrategy(NORMAL) from ACTION_INIT differs and
	 * registers both alarms.
	 */
	private int NetworkStrategy = NONE;
	/**
	 * Alarm periods in milliseconds; 0 means no alarm is registered.
	 */
	private int pingFrequency = 0;
	private int keepaliveFrequency = 0;
	
	/**
	 * 1000 * 60 * 3 = 180000 ms; only LOW_PING_FREQUENCY differs, at 300000 ms.
	 */
	public static final int HIGH_PING_FREQUENCY = 1000 * 60 * 3;
	public static final int MIDDLE_PING_FREQUENCY = 1000 * 60 * 3;
	public static final int LOW_PING_FREQUENCY = 1000 * 60 * 5;
	
	public static final int HIGH_KEEPALIVE_FREQUENCY = 1000 * 60 * 3;
	public static final int MIDDLE_KEEPALIVE_FREQUENCY = 1000 * 60 * 3;
	public static final int LOW_KEEPALIVE_FREQUENCY = 1000 * 60 * 3;
	
	public static void maybeAquireWakelock(Context context) {
		// On the first call the lock is created but not acquired if the screen is on; every later
		// call acquires it unless it is already held.
		if (PushService.mWakeLock == null) {
			//lazy loading: first call, create wakeLock via PowerManager.
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PushService.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushService");
			if (pm.isScreenOn()) {
				return;
			}
		}
		if(!mWakeLock.isHeld()) {
			PushService.mWakeLock.setReferenceCounted(false);
			PushService.mWakeLock.acquire();
		}
	}
	
	/**
	 * Passed to the connection builder; replaced in onCreate by the device id or, if that throws,
	 * by BaseApp.getUniqueID.
	 */
	public String source = "pushapp-custom";
	
	/**
	 * Volatile because the observer writes it while other threads read it through isConnected.
	 */
	private volatile boolean connectionStatus = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.d(TAG, "Push onCreate");
		// Order matters: the queue must exist before the worker starts, since run() takes from it
		// at once.
		currentService = this;
		
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(
		          Context.TELEPHONY_SERVICE);
			if(telephonyManager != null) {
				source = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			source = BaseApp.getUniqueID(getApplicationContext());
		}
		
		actionQueue = new LinkedBlockingQueue<>();
		keepAlive.setDaemon(true);
		keepAlive.start();
		
		registerConnectivityReceiver();
		registerAlarmReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
			if(intent != null)
			{
				// On API 26 and later, actionInit uses startForegroundService, which requires the
				// service to call startForeground.
				if (Build.VERSION.SDK_INT >= 26) {
					Notification notification = new Notification.Builder(getApplicationContext(), "\u6d88\u606f\u670d\u52a1").build();
					startForeground(2, notification);
				}
				String action = intent.getAction();
				if(action != null) {
					if(action.equals(ACTION_STOP)) {
						// Pending actions are dropped so no queued ping or keepalive reconnects
						// after the stop.
						actionQueue.clear();
						pause();
						stopSelf();
						
					}
					
					if(action.equals(ACTION_INIT)) {
						
						setNetworkStrategy(NORMAL);
						
						// Clearing first drops actions aimed at the old settings, so the new INIT
						// runs next.
						actionQueue.clear();
						actionQueue.put(intent);
						Logger.d(TAG, "------ ACTION_INIT");
					}
					else if(action.equals(ACTION_PING)) {
						actionQueue.put(intent);
						Logger.d(TAG, "------ ACTION_PING");
					}
					else if(action.equals(ACTION_KEEPALIVE)) {
						// Enqueued only when nothing is waiting, so repeated keepalive alarms do
						// not pile up behind a slow ping.
						if(actionQueue.isEmpty()) {
							actionQueue.put(intent);
							Logger.d(TAG, "------ ACTION_KEEPALIVE");
						}
					}
					else if(action.equals(ACTION_CHANGE_NETWORK_STRATEGY)) {
						int strategy = intent.getIntExtra("network_strategy", NORMAL);
						setNetworkStrategy(strategy);
						Logger.d(TAG, "------ ACTION_CHANGE_NETWORK_STRATEGY");
					} else if(action.equals(ACTION_PAUSE)) {
						
					}
					else {
						Logger.d(TAG, "just Start service");
					}	
				}
			}
			
			// START_STICKY lets the system restart the service with a null intent, which the null
			// check above accepts.
			return START_STICKY;
		} catch (InterruptedException e) {
			// put() on this unbounded queue only throws when the calling thread is interrupted.
			throw new RuntimeException("Too many Keepalive actions");
		}
	}
	
	/**
	 * Uses one period of dTime milliseconds for both alarms and forces NORMAL, bypassing the
	 * strategy table.
	 */
	private void setNetworkStrategyTest(int dTime, String name) {
		pingFrequency = dTime;
		keepaliveFrequency = dTime;
		NetworkStrategy = NORMAL;

		unRegisterPingAlarm();
		registerPingAlarm();
		
		unRegisterKeepaliveAlarm();
		registerKeepaliveAlarm();
	}
	
	private void setNetworkStrategy(int strategy) {
		
		// Same strategy is a no-op, so alarms already scheduled keep their phase.
		if(NetworkStrategy != strategy) {
			
				switch(strategy) {
				// E.g. UNSTABLE_FAST gives ping 180000 ms and keepalive 180000 ms.
				case UNSTABLE_FAST:
					pingFrequency = HIGH_PING_FREQUENCY;
					keepaliveFrequency = HIGH_KEEPALIVE_FREQUENCY;
					break;
				case STABLE_SLOW:
					pingFrequency = MIDDLE_PING_FREQUENCY;
					keepaliveFrequency = MIDDLE_KEEPALIVE_FREQUENCY;
					break;
			
				default:
					pingFrequency = MIDDLE_PING_FREQUENCY;
					keepaliveFrequency = LOW_KEEPALIVE_FREQUENCY;
					break;
				}
			
			Logger.d(TAG, "---------change network strategy from " + NetworkStrategy + " to " + strategy 
					+ ", ping:" + pingFrequency + ", keepalive:" + keepaliveFrequency);
			NetworkStrategy = strategy;
			
			// Cancelling first keeps one alarm of each kind; the new ones first fire at once, then
			// repeat at the new period.
			unRegisterPingAlarm();
			registerPingAlarm();
			
			unRegisterKeepaliveAlarm();
			registerKeepaliveAlarm();
		}
	}
	
	@Override
	public void onDestroy() {
		Logger.d(TAG, "Push -----------------------------------------onDestroy");
		super.onDestroy();

		// Alarms and receivers are released in matching pairs with those registered in onCreate
		// and setNetworkStrategy.
		unRegisterKeepaliveAlarm();
		unRegisterPingAlarm();
		
		unRegisterAlarmReceiver();
		unRegisterConnectivityReceiver();
		
		// Disconnecting happens on the worker through clearup, after its current action finishes.
		keepAlive.requestStop();
		
		currentService = null;
		if (Build.VERSION.SDK_INT >= 26) {
			stopForeground(true);
		}
	}
	
	/**
	 * Packs the settings under the keys storeConnectionConfig reads; foreground start on API 26+
	 * matches the startForeground call in onStartCommand.
	 */
	public static void actionInit(Context context, String host, int port, String domain, String name, String pass) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_INIT);
		Bundle b = new Bundle();
		b.putString("xmpp_host", host);
		b.putInt("xmpp_port", port);
		b.putString("xmpp_domain", domain);
		b.putString("xmpp_name", name);
		b.putString("xmpp_password", pass);
		i.putExtras(b);
		if (Build.VERSION.SDK_INT >= 26) {
			context.startForegroundService(i);
		} else {
			context.startService(i);
		}

	}

	/**
	 * Stops through stopService, so onDestroy runs without the ACTION_STOP path in onStartCommand.
	 */
	public static void actionStop(Context context) {
		Intent i = new Intent(context, PushService.class);
		context.stopService(i);
	}
	
	public static void actionPing(Context context) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_PING);
		context.startService(i);
	}
	
	public static void actionPause(Context context) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_PAUSE);
		context.startService(i);
	}
	
	public static void actionKeepalive(Context context) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_KEEPALIVE);
		context.startService(i);
	}
	
	public static void actionChangeStrategy(Context context, int strategy) {
		Intent i = new Intent(context, PushService.class);
		i.setAction(ACTION_CHANGE_NETWORK_STRATEGY);
		i.putExtra("network_strategy", strategy);
		context.startService(i);
	}
	
	private void registerConnectivityReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		networkReceiver = new NetworkStatusReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(networkReceiver, filter);
	}
	
	private void unRegisterConnectivityReceiver() {
		unregisterReceiver(networkReceiver);
	}
	
	private void registerAlarmReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("cn.rrkd.push.intent.PING");
		filter.addAction("cn.rrkd.push.intent.KEEPALIVE");
		
		alarmReceiver = new AlarmReceiver();
		registerReceiver(alarmReceiver, filter);
	}
	
	private void unRegisterAlarmReceiver() {
		unregisterReceiver(alarmReceiver);
	}
	
	private void registerPingAlarm() {
		
		if(pingFrequency > 0) {
			Intent intent = new Intent();
			intent.setAction("cn.rrkd.push.intent.PING");
			// Both alarm PendingIntents use request code 0, but their actions differ, so they stay
			// distinct.
			pingPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			long current = System.currentTimeMillis();
			// RTC_WAKEUP with trigger time now fires the first alarm immediately; inexact
			// repeating lets the system batch later ones.
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, current, pingFrequency, pingPendingIntent);
		}
	}
	
	private void unRegisterPingAlarm() {
		
		if(pingPendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pingPendingIntent);
			// Nulling makes a second call harmless and lets the next register create a fresh
			// PendingIntent.
			pingPendingIntent = null;
		}
		
	}
	
	private void registerKeepaliveAlarm() {
		if(keepaliveFrequency > 0) {
			Intent intent = new Intent();
			intent.setAction("cn.rrkd.push.intent.KEEPALIVE");
			keepalivePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			long current = System.currentTimeMillis();
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, current, keepaliveFrequency, keepalivePendingIntent);
		}
	}
	
	private void unRegisterKeepaliveAlarm() {
		if(keepalivePendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(keepalivePendingIntent);
			keepalivePendingIntent = null;
		}
	}
	
	/**
	 * Returns null when no service is running or before the first INIT builds a connection.
	 */
	public static XmppConnectionManager getCurrentConnection() {
		return currentService != null ? currentService.connection : null;
	}
	
	public boolean isConnected() {
		return connectionStatus;
	}
	
	public void pause() {
		//停止所有闹钟
		unRegisterPingAlarm();
		// Alarms stop at once on the calling thread, while the disconnect waits its turn on the
		// worker.
		unRegisterKeepaliveAlarm();
		
		//断开连接 (handled on the worker thread, after any running action)
		actionQueue.offer(new Intent(ACTION_PAUSE));
	}
	
	ConnectionObserver connectionObserver = new ConnectionObserver();
	
	class ConnectionObserver implements ConnectionStatusObserver {

		@Override
		public void update(boolean connectedStatus) {
			// Stored before the broadcast so receivers calling isConnected see the new value.
			PushService.this.connectionStatus = connectedStatus;
			
			Intent intent = new Intent();
			intent.setAction(ACTION_CONNECTION_STATUS);
			intent.putExtra("status", connectedStatus);
			sendBroadcast(intent);
		}
		
	}

}
