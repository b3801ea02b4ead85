/*
 * Turns parsed push messages into alerts the user can see, and into rows that can be stored.
 * PushMessage.parser builds a message from the server JSON, and toContentValues maps it to the
 * column names in the provider's projection. DisplayMsg runs playImpl, which asks
 * shouldBeShowDialog for one of the SHOW_* codes; preDecide then posts a notification, shows a
 * dialog, does both or does nothing. shouldBeShowDialog returns SHOW_NOTIFY for every message, so
 * each displayed message replaces all current notifications with a single one. The instance keeps
 * these between calls: the notification and activity managers, the cached list of home launchers,
 * and the last push dialog.
 */
package com.h.push.impl;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.h.app.base.Logger;
import com.h.app.base.SysConfig;
import com.h.app.ui.push.PushMessageActivity;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgPlayer {

	public static final int MSG_TYPE_SYSTEM = 1;
	public static final int MSG_TYPE_ORDER = 2;
	public static final int MSG_TYPE_MYSHOP = 3;
	public static final int MSG_TYPE_CHAT = 4;
	public static final int MSG_TYPE_EXPRESSER_STAT = 5;
	public static final int MSG_TYPE_MYACCOUNT = 6;
	
	// 系统消息
	public static final int MSG_TYPE_SYSTEM_JUMPWEB = 2; //跳转到指定网页
	public static final int MSG_TYPE_SYSTEM_JUMP_NEARY_ORDER = 3;//跳转到附近订单
	public static final int MSG_TYPE_SYSTEM_JUMP_NEARY_MYSHOP = 4;//跳转到门店
	public static final int MSG_TYPE_SYSTEM_JUMP_EXPRESSER_STATE = 5;
	public static final int MSG_TYPE_SYSTEM_JUMP_MYACCOUNT = 6;
	
	// 不跳转的类型
	public static final int MSG_TYPE_SYSTEM_NOJUMP = 1;
	
	private static final String TAG = "RrkdMsgDisplayManager"; 
	private Context mContext;
	private final NotificationManager mNotificationManager ;
	/**
	 * Launcher activities that answer ACTION_MAIN with CATEGORY_HOME, read once in the
	 * constructor; isHomeActivity matches the foreground package against this list.
	 */
	private List<ResolveInfo> homeResolveInfos = null;
	private ActivityManager activityManager ;
	/**
	 * Dialog tracked across calls; showPushMessageDlg dismisses it if it is showing and then
	 * clears the reference.
	 */
	private Dialog pushDialog;
	/**
	 * Everything the later checks need is looked up once here: the home list, the notification
	 * manager used by notifcationPushMessage and clearNotification, and the activity manager used
	 * by the foreground checks.
	 */
	public PushMsgPlayer(Context context) {
		this.mContext = context;
		homeResolveInfos = queryHomeActivityPackname();
		this.mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	/**
	 * Builds a two-button dialog from resource ids but does not show it. A title of 0 falls back
	 * to R.string.info_tip, and a button id of 0 hides that button, so passing left = 0 gives a
	 * single-button dialog. Each button acts only while the dialog is showing, and it dismisses
	 * the dialog before running its listener. The dialog is created on the application context
	 * rather than an activity, which is why the window type is set to TYPE_SYSTEM_ALERT.
	 */
	protected Dialog createSimpleOkCacelDialog(int right,final OnClickListener okListener,int left,final OnClickListener cancelListener,String content, int title) {
		final Dialog dlg = new Dialog(YxhdCustomApp.getApp(),R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText( title == 0? R.string.info_tip : title);
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		tv.setText(content);
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);
		if (left == 0) {
			dialogLeftBtn.setVisibility(View.GONE);
		} else {
			dialogLeftBtn.setText(left);
			dialogLeftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						// A failure to dismiss is swallowed here, so the cancel listener still
						// runs.
						try {
							dlg.dismiss();
						} catch (RuntimeException ignore) {
						}
						if (cancelListener != null) {
							cancelListener.onClick(v);
						}
					}
				}
			});
		}
		if (right == 0) {
			dialogRightBtn.setVisibility(View.GONE);
		} else {
			dialogRightBtn.setText(right);
			dialogRightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (okListener != null) {
							okListener.onClick(v);
						}
					}
				}
			});
		}
		// A dialog on a non-activity context has no activity window to attach to; the system-alert
		// type gives it its own window, and showing it then needs the system-alert-window
		// permission.
		dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		return dlg;
	}
	
	public void DisplaySingleLogin() {
		handler.sendEmptyMessage(10198);
	}
	
	private Dialog mmpDlg;
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs PushMsgPlayer; that thread must have a Looper, and handleMessage runs on it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
		}
	};
	 
	/**
	 * Holds the data of one push message; the public fields and the getter/setter pairs give
	 * access to the same values. MSG_EXPAND keeps the whole expand object as a JSON string, while
	 * MSG_GID and MSG_URL copy two of its keys out.
	 */
	public static class PushMessage {
		private static final String TAG = "PushMessage";
		public int _ID; //数据库存储的ID
		public long MSG_ID; //服务器返回的消息ID
		public int MSG_TYPE; //消息类型
		public String MSG_BODY; //消息正文
		public String MSG_EXPAND;//消息内容的扩展
		public String MSG_INSERT_DATE;//消息插入日期
		public int MSG_STATE;
		public String MSG_GID;
		public String MSG_URL;

		public String getMSG_URL() {
			return MSG_URL;
		}

		public void setMSG_URL(String mSG_URL) {
			MSG_URL = mSG_URL;
		}

		public PushMessage() {}
		
		public int get_ID() {
			return _ID;
		}

		public void set_ID(int _ID) {
			this._ID = _ID;
		}

		public String getMSG_GID() {
			return MSG_GID;
		}

		public void setMSG_GID(String mSG_GID) {
			MSG_GID = mSG_GID;
		}

		public long getMSG_ID() {
			return MSG_ID;
		}

		public void setMSG_ID(long mSG_ID) {
			MSG_ID = mSG_ID;
		}

		public int getMSG_TYPE() {
			return MSG_TYPE;
		}

		public void setMSG_TYPE(int mSG_TYPE) {
			MSG_TYPE = mSG_TYPE;
		}

		public String getMSG_BODY() {
			return MSG_BODY;
		}

		public void setMSG_BODY(String mSG_BODY) {
			MSG_BODY = mSG_BODY;
		}

		public int getMSG_STATE() {
			return MSG_STATE;
		}

		public void setMSG_STATE(int mSG_STATE) {
			MSG_STATE = mSG_STATE;
		}

		public String getMSG_INSERT_DATE() {
			return MSG_INSERT_DATE;
		}

		public void setMSG_INSERT_DATE(String mSG_INSERT_DATE) {
			MSG_INSERT_DATE = mSG_INSERT_DATE;
		}

		public String getMSG_EXPAND() {
			return MSG_EXPAND;
		}

		public void setMSG_EXPAND(String mSG_EXPAND) {
			MSG_EXPAND = mSG_EXPAND;
		}
		
		/**
		 * Returns null when the JSON is malformed or has no params object. The type comes from the
		 * top-level method key and everything else from params: missing numbers read as 0, a
		 * missing content becomes an empty string, and the state is reset to 0. For example
		 * {"method":2,"params":{"msg_id":7,"content":"hi","expand":{"oid":"A1"}}} gives type 2, id
		 * 7, body hi, gid A1 and an empty url; without expand, gid and url stay null.
		 */
		public static PushMessage parser(String json) {
			PushMessage pMsg = new PushMessage();
			try {
				JSONObject tmp = new JSONObject(json);
				JSONObject param = tmp.optJSONObject("params");
				if (param == null) {
					pMsg = null;
				} else {
					pMsg.setMSG_TYPE(tmp.optInt("method", 0));
					pMsg.setMSG_ID(param.optLong("msg_id", 0));
					pMsg.setMSG_BODY(param.optString("content", ""));
					// An expand value that is not a JSON object, a plain string for instance,
					// counts as missing here and below.
					pMsg.setMSG_EXPAND(param.optJSONObject("expand") == null ? null : param.optJSONObject("expand").toString());
					pMsg.setMSG_STATE(0);
					pMsg.setMSG_INSERT_DATE(param.optString("insert_date"));
					JSONObject expand = param.optJSONObject("expand");	
					if (expand != null) {
						String gid = expand.optString("oid", ""); 
						pMsg.setMSG_GID(gid);
						String url = expand.optString("url", ""); 
						pMsg.setMSG_URL(url);    
					}
				}
				
			} catch (JSONException e) {
				pMsg = null;
				e.printStackTrace();
			}
			return pMsg;
		}

	
		/**
		 * Keys must match the push_msg columns in PushMsgProvider's projection map, including
		 * inser_date for the insert date.
		 */
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put("msg_id", MSG_ID);
			values.put("msg_type", MSG_TYPE);
			values.put("msg_body", MSG_BODY);
			values.put("msg_expand", MSG_EXPAND);
			values.put("inser_date", MSG_INSERT_DATE);
			values.put("msg_state", MSG_STATE);
			values.put("msg_gid", MSG_GID);
			values.put("msg_url", MSG_URL);
			// msg_4 记录消息所属的用户：已登录时为用户名，否则为 IMEI
			if (YxhdCustomApp.getApp().getMyAccountManager().isLogin() ) {
				String usname = YxhdCustomApp.getApp().getMyAccountManager().getUsername();
				values.put("msg_4", usname);
			} else {
				String usname = YxhdCustomApp.getApp().getIMEI();
				values.put("msg_4", usname);
			}
			return values;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			return sb.toString();
		}
	}
	public boolean isShowDlg_type_one(PushMessage pushMessage) {
		return true;
	}
	
	/**
	 * Entry point for showing a message. Any RuntimeException raised while displaying it is
	 * printed and swallowed, so the caller never sees it; a null message, for instance, fails at
	 * getMSG_BODY.
	 */
	public void DisplayMsg(PushMessage pushMessage) {
		Logger.i(TAG, "DisplayMsg------------------");
		try {
			playImpl(pushMessage);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Display decisions returned by shouldBeShowDialog; SHOW_ALL posts the notification before the
	 * dialog.
	 */
	private static final int SHOW_NOTHIND = 0;
	private static final int SHOW_DLG = 1;
	private static final int SHOW_NOTIFY = 2;
	private static final int SHOW_ALL = 3;
	
	private void playImpl(PushMessage pushMessage) {
		int should = shouldBeShowDialog(pushMessage);
		
		preDecide(should, pushMessage);
	
	}

	/**
	 * A code outside 0..3 falls into default and shows nothing.
	 */
	private void preDecide(int should,PushMessage pushMessage) {
		Logger.i(TAG,"=-----------should " + should);
		switch (should) {
		case SHOW_NOTHIND:
			//do nothing;
			break;
		case SHOW_DLG:
			showPushMessageDlg(pushMessage);
			break;
		case SHOW_NOTIFY:
			notifcationPushMessage(pushMessage);
			break;
		case SHOW_ALL:
			notifcationPushMessage(pushMessage);
			showPushMessageDlg(pushMessage);
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the previous push dialog, dismissing it first if it is still on screen.
	 */
	private void showPushMessageDlg(PushMessage pushMessage) {
		if (pushDialog != null && pushDialog.isShowing()) {
			pushDialog.dismiss();
		}
		pushDialog = null;
		pushMessage.getMSG_TYPE();
	}

	public void clearNotification() {
		if (mNotificationManager != null) {
			this.mNotificationManager.cancelAll();
		}
	}
	
	/**
	 * Every push notification uses this one id, so each new notify replaces the previous one even
	 * without the cancelAll below.
	 */
	private static final int NOTIFICATION_ID_BASE = 9527;
	private void notifcationPushMessage(PushMessage pushMessage) {
		// Clears every notification this app has posted, not only push ones, before the new one
		// goes up.
		if (mNotificationManager != null) {
			this.mNotificationManager.cancelAll();
		}
		// The notification text is the message body; a tap opens PushMessageActivity, and the
		// intent carries no message data.
		String url = pushMessage.getMSG_BODY();
		Intent intent = new Intent(YxhdCustomApp.getApp(),PushMessageActivity.class);
		// NEW_TASK is required because the activity is started from the application context, not
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for every push.
		PendingIntent tmpDendingIntent = PendingIntent.getActivity(YxhdCustomApp.getApp(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notification when it is tapped; the LED blinks
		// SysConfig.LED_COLOR for 500 ms on and 1000 ms off on devices that have lights.
		Notification noti = new NotificationCompat.Builder(YxhdCustomApp.getApp())
		.setContentTitle("新消息")
		.setContentText(url)
		.setSmallIcon(R.drawable.icon)
		.setContentIntent(tmpDendingIntent)
		.setAutoCancel(true)
		.setLights(SysConfig.LED_COLOR, 500, 1000)
		.build();
		this.mNotificationManager.notify(NOTIFICATION_ID_BASE, noti);
	}

	/**
	 * Returns SHOW_NOTIFY for every message, so preDecide always posts a notification and never a
	 * dialog.
	 */
	private int shouldBeShowDialog(PushMessage pushMessage) {
		return SHOW_NOTIFY;
	}
	
	/**
	 * Reads the screen state from PowerManager on each call, through mContext.
	 */
	private boolean isScreenOn() {
		PowerManager pw = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		return pw.isScreenOn();
	}
	
	/**
	 * Asks PackageManager for every activity that can act as the home screen; MATCH_DEFAULT_ONLY
	 * keeps only those that accept the default category.
	 */
	private List<ResolveInfo> queryHomeActivityPackname() {
		Intent tmpIntent = new Intent(Intent.ACTION_MAIN);
		tmpIntent.addCategory(Intent.CATEGORY_HOME);
		return mContext.getPackageManager().queryIntentActivities(tmpIntent, PackageManager.MATCH_DEFAULT_ONLY);
	}

	/**
	 * Looks only at the top activity of the most recent task. Returns true when its package name
	 * and a fixed package name contain one another in either direction, so a name that extends the
	 * fixed one also matches. An empty task list or an empty package name gives false.
	 */
	private boolean isRrkdShown() {
		boolean tmpIsRrkd = false;
		List<ActivityManager.RunningTaskInfo> tmpTasks = activityManager.getRunningTasks(1);
		if (tmpTasks.size() > 0) {
			String tmpPackName = tmpTasks.get(0).topActivity.getPackageName();
			if (!TextUtils.isEmpty(tmpPackName)) {
				String tmpResPackName = "cn.rrkd";
				if (!TextUtils.isEmpty(tmpResPackName)) {
					if (tmpResPackName.contains(tmpPackName)) {
						tmpIsRrkd = true;
					} else if (tmpPackName.contains(tmpResPackName)) {
						tmpIsRrkd = true;
					} else {
						tmpIsRrkd  = false ;
					}
				} else {
					tmpIsRrkd  = false ;
				}
			} else {
				tmpIsRrkd = false;
			}
		} else {
			tmpIsRrkd = false;
		}
		return tmpIsRrkd;
	}
	
	/**
	 * Same foreground test as isRrkdShown, but run against each cached launcher package. The loop
	 * stops at the first package that contains, or is contained in, the top package. With no
	 * launchers cached, or an empty package name in every entry, the result is false.
	 */
	private boolean isHomeActivity() {
		boolean tmpIsHome = false;
		List<ActivityManager.RunningTaskInfo> tmpTasks = activityManager.getRunningTasks(1);
		if (tmpTasks.size() > 0) {
			String tmpPackName = tmpTasks.get(0).topActivity.getPackageName();
			if (!TextUtils.isEmpty(tmpPackName)) {
				for (ResolveInfo r : homeResolveInfos) {
					 String tmpResPackName =  r.activityInfo.packageName;
					if (!TextUtils.isEmpty(tmpResPackName)) {
						if (tmpResPackName.contains(tmpPackName)) {
							tmpIsHome = true;
						} else if (tmpPackName.contains(tmpResPackName)) {
							tmpIsHome = true;
						} else {
							tmpIsHome = false ;
						}
						if (tmpIsHome) {
							break;
						}
					} else {
						tmpIsHome = false ;
					}
				}
			} else {
				tmpIsHome = false;
			}
		} else {
			tmpIsHome = false;
		}
		return tmpIsHome;
 	}
}
