package com.h.app.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.h.app.model.SArea;
import com.h.app.ui.HomeActivity2;
import com.h.app.ui.MoreActivity;
import com.h.app.ui.MyOrderListActivity;
import com.h.app.ui.MyProfileActivity;
import com.h.app.ui.widget.MainTabBarView;
import com.h.app.util.UIUtils;
import com.h.push.impl.PushMsgDbHelpter;
import com.h.push.impl.PushMsgProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Tab host for five activities. It keeps the unread push message badge current and reacts to
 * login, logout, area and config broadcasts.
 */
public class MainActivity extends TabActivity {
	protected static final String TAG = "MainActivity"; 
	
	private MainTabBarView mainTabBarView;

	private TextView textView_lgoin;


	private View msg_bage_info;
	private RadioButton rbmsg;
	private View indicator;
	

	private TabHost mTabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Tab intents must exist before setupIntent builds the tab specs from them.
		mAIntent = new Intent(this, HomeActivity2.class);
		mBIntent = new Intent(this, MyOrderListActivity.class);
		mCIntent = new Intent(this, MyProfileActivity.class);
		mDIntent = new Intent(this, MoreActivity.class);
		mEIntent = new Intent(this, DebugActivity.class);
		
	
		mainTabBarView = (MainTabBarView) this.findViewById(R.id.tab_bar);
		mainTabBarView.setOnTabClickListener(tablistener);
		
		textView_lgoin = (TextView)findViewById(R.id.textView_lgoin);
		SArea area=YxhdCustomApp.getApp().getCoreManager().getDefaultSArea();
		// The area name is shown only when the stored area is valid. Otherwise the layout's
		// default text stays.
		if(YxhdCustomApp.getApp().getCoreManager().isValiateSArea())
		{
			textView_lgoin.setText(area.areaName);
		}


		// Must be found before the observer and receivers are registered, because they call
		// loadMsg, which uses it.
		msg_bage_info = findViewById(R.id.msg_bage_info);
		findViewById(R.id.textView_reg).setOnClickListener(msgClick);
		setupIntent();

		this.getContentResolver().registerContentObserver(
				PushMsgProvider.MESSAGE_URI, true, contentObserver);
		// 注册登出广播接收器
		IntentFilter lgoutfilter = new IntentFilter("com.cn.yxhd.custom.logout");
		registerReceiver(logoutBroadcastReceiver, lgoutfilter);

		//注册启动提示广播接收器
		IntentFilter filter = new IntentFilter("com.cn.yxhd.start.m.index");
		registerReceiver(startIndex,filter);
		IntentFilter filterlogin = new IntentFilter("com.cn.h.yxhd.login.action");
		registerReceiver(loginReceiver,filterlogin);
		
		// 注册通知数量的广播接收器
		IntentFilter filterReplycount = new IntentFilter("com.cn.yxhd.custom.unreadcount");
		registerReceiver(replayCountReceiver, filterReplycount);
		
		IntentFilter areaChanged = new IntentFilter("com.cn.yxhd.area.changed");
		registerReceiver(areaChangeListener, areaChanged);
		
		IntentFilter up = new IntentFilter("com.cn.yxhd.updateconfig");
		this.registerReceiver(updateConfigReceiver, up);
		YxhdCustomApp.getApp().regMIPush();

		// Order matters: isShowOpenNotify stamps the current time. So it runs only when
		// notifications are off, and the weekly throttle is not used up otherwise.
		if ((!isNotificationEnable(this)) && isShowOpenNotify()){
			showOpenNotifi();
		}
		requestPermissions();

	}

	/**
	 * On API 23+, asks for READ_PHONE_STATE only when no rationale is due. Once the user has
	 * refused, no new request is made here.
	 */
	private void requestPermissions() {
		if(Build.VERSION.SDK_INT>=23){
			try {
				int permission = ActivityCompat.checkSelfPermission(MainActivity.this,
						Manifest.permission.READ_PHONE_STATE);
				if(permission != PackageManager.PERMISSION_GRANTED) {
					// 没有读取手机状态的权限，去申请，会弹出对话框
					boolean hasrefuse = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
					if( !hasrefuse ){
						requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private BroadcastReceiver areaChangeListener=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			SArea area=YxhdCustomApp.getApp().getCoreManager().getDefaultSArea();
			textView_lgoin.setText(area.areaName);
		}
		
	};
	@Override
	protected void onResume() {		
		super.onResume();
		setTopBarByLog();
	}
	
	private void setTopBarByLog() {	
		textView_lgoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIUtils.startAreaSelectActivity(MainActivity.this);
				
			}
		});
	}
	private View.OnClickListener msgClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UIUtils.startPushMessageActivity(MainActivity.this);
		}
	};
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	private Intent mEIntent;
	
	/**
	 * Index-to-tag mapping must match the tags in setupIntent. Indexes 1 and 2 have no case
	 * because judgeSwitch never lets them switch.
	 */
	protected void setTab(int index) {
		switch (index) {
		case 0:
			mTabHost.setCurrentTabByTag("A_TAB");
			break;
		case 3:
			mTabHost.setCurrentTabByTag("C_TAB");
			break;
		case 4:
			mTabHost.setCurrentTabByTag("D_TAB");
			break;
		case 5:
			mTabHost.setCurrentTabByTag("E_TAB");
			break;
		default:
			break;
		}
	}

	BroadcastReceiver loginReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			loadMsg();		
		}
		
	};
	BroadcastReceiver updateConfigReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadConfig("");
			
		}
	};
	
	private BroadcastReceiver logoutBroadcastReceiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.cn.yxhd.custom.logout".equalsIgnoreCase(intent.getAction()))
			{
				setTopBarByLog();				
				loadMsg();
			}
		}
	};
	private MainTabBarView.OnTabListener tablistener = new MainTabBarView.OnTabListener() {				
		
		@Override
		public void onSelectTab(int index) {		
			setTab(index);			
		}
		
		@Override
		public boolean onBeginSelectTab(int index) {
			
			return judgeSwitch(index);
		}
	};

	/**
	 * Returns whether the tab bar may switch. Tabs 1 and 2 always return false and open a separate
	 * screen, or login when logged out. Tab 3 needs login.
	 */
	protected boolean judgeSwitch(int index) {
		boolean result = false;
		switch (index) {
		case 0:
			result = true;
			break;
		case 1:
			
			if (YxhdCustomApp.getApp().getMyAccountManager()
					.isLogin()) {
				result = false;
				UIUtils.starAskqActivity(this);
			} else {
				UIUtils.startLoginActivity(this);
				result = false;
			}
			break;
		case 2:
			
			if (YxhdCustomApp.getApp().getMyAccountManager()
					.isLogin()) {
				result = false;
				UIUtils.startMyOrderActivity(this);
			} else {
				UIUtils.startLoginActivity(this);
				result = false;
			}		
			
			break;
		case 3:
		
			if (YxhdCustomApp.getApp().getMyAccountManager()
					.isLogin()) {
				result = true;
			} else {
				UIUtils.startLoginActivity(this);
				result = false;
			}			
			break;
		case 4:		
			result = true;
			break;
		case 5:
			result = true;
			break;
			
		default:
			break;
		}
		return result;
	};
	private BroadcastReceiver replayCountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as 0 and hides the badge.
			int count = intent.getIntExtra("unread_answerreply", 0);
			if(mainTabBarView != null){
				mainTabBarView.setTab2BageVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
			}
		}

	};

	/**
	 * The Handler is created on the UI thread with the activity, so loadMsg runs there.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			loadMsg();
		}
	};
	private BroadcastReceiver startIndex = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing index selects tab 0.
			int index = intent.getIntExtra("index", 0);
			if(index==1){
				int pagecard=intent.getIntExtra("pagecard", 0);
				if(pagecard==1){
					Intent intent_1=new Intent("com.cn.h.orderlist.cardpage");
					intent_1.putExtra("pagecard", pagecard);
					intent_1.putExtra("startFrom", 1);
					sendBroadcast(intent_1);
					// The extras are also put on the tab intent so the order list gets them if its
					// activity is created later.
					mBIntent.putExtra("pagecard", pagecard);
					mBIntent.putExtra("startFrom", 1);
					Logger.i(TAG,"index 111111=------------------ "+index+", pagecard = "+pagecard);
				}else{
					Intent intent_1=new Intent("com.cn.h.orderlist.cardpage");
					intent_1.putExtra("pagecard", pagecard);
					intent_1.putExtra("startFrom", 0);
					sendBroadcast(intent_1);
					Logger.i(TAG,"index 0000000=----------------- "+index+", pagecard = "+pagecard);
				}
			}
			if(mainTabBarView!=null){
				mainTabBarView.selectTab(index);
			}
		}
	};
	private AsyncHttpClient asyn = new AsyncHttpClient();
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	/**
	 * mTabHost must be assigned first because buildTabSpec reads it; tab order follows the add
	 * order.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		TabHost localTabHost = this.mTabHost;
		localTabHost.addTab(buildTabSpec("A_TAB", R.string.a, R.drawable.icon,
				mAIntent));
		localTabHost.addTab(buildTabSpec("B_TAB", R.string.b, R.drawable.icon,
				mBIntent));
		localTabHost.addTab(buildTabSpec("C_TAB", R.string.c, R.drawable.icon,
				mCIntent));
		localTabHost.addTab(buildTabSpec("D_TAB", R.string.d, R.drawable.icon,
				mDIntent));
		localTabHost.addTab(buildTabSpec("E_TAB", R.string.e, R.drawable.icon,
				mEIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
				.setContent(content);
	}

	 /**
	  * Counts unread (msg_state=0) messages: by username or IMEI when logged in, by IMEI alone
	  * otherwise. Values go in as selection args.
	  */
	 private void loadMsg() {
		
		boolean islogin=YxhdCustomApp.getApp().getMyAccountManager().isLogin();
		String imei=YxhdCustomApp.getApp().getIMEI();
		String sqlCount = "";
		String[] selectionArgs;
		String username="";
		if(islogin)
			username=YxhdCustomApp.getApp().getMyAccountManager().getUsername();
		else
		{
			username=YxhdCustomApp.getApp().getMyAccountManager().getUsername();
		}		
		sqlCount = "msg_4='"+username+"' and msg_state=0 ";
		if(islogin)
		{
			sqlCount = "(msg_4=? or msg_4=?) and msg_state=0 ";
			selectionArgs = new String[] { String.valueOf(username), String.valueOf(imei) };
		}else
		{
			sqlCount = "msg_4=? and msg_state=0 ";
			selectionArgs = new String[] { String.valueOf(imei) };
		}
		
		try {
			Cursor cs = this.getContentResolver().query(PushMsgProvider.MESSAGE_URI, new String[] {
					PushMsgDbHelpter._ID, "inser_date",
					"msg_state", "msg_4" }, sqlCount, selectionArgs,
					null);
			if (cs != null) {
				int count=cs.getCount();
				// The badge update is posted to the view's queue; the cursor is closed right
				// after.
				msg_bage_info.post(new Runnable() {
					
					@Override
					public void run() {
						if (count == 0) {
							msg_bage_info.setVisibility(View.GONE);
						} else {
							msg_bage_info.setVisibility(View.VISIBLE);
						}
					}
				});

			} else {

				msg_bage_info.setVisibility(View.GONE);
			}
			if (cs != null) {
				cs.close();
			}
		} catch (RuntimeException e) {

		}
	}

	@Override
	protected void onDestroy() {
		// A failure here skips the remaining unregister calls in this block.
		try {
			unregisterReceiver(logoutBroadcastReceiver);
			unregisterReceiver(startIndex);
			getContentResolver().unregisterContentObserver(contentObserver);
			unregisterReceiver(loginReceiver);
			unregisterReceiver(replayCountReceiver);
			unregisterReceiver(areaChangeListener);
			unregisterReceiver(updateConfigReceiver);
		} catch (RuntimeException e) {
		e.printStackTrace();
		}
		// Repeated outside the try so the observer is released even when an unregister above
		// throws.
		getContentResolver().unregisterContentObserver(contentObserver);
		YxhdCustomApp.getApp().getLocationManager().stop();
		
		super.onDestroy();
	}
	
	private void reloadConfig(String area) {
		RequestParams p=new RequestParams();
		// An empty area sends no city parameter; updateConfigReceiver always passes "".
		if(!TextUtils.isEmpty(area))
		{
			try {
				p.put("city", URLEncoder.encode(area, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		YxhdJsonHttpResponse response=new YxhdJsonHttpResponse(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				YxhdCustomApp.getApp().getAppHConfig()
						.saveAndParesr(response);						
				// Lets areaChangeListener refresh the area label from the new config.
				Intent intent=new Intent("com.cn.yxhd.area.changed");
				sendBroadcast(intent);				
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				
			}
		};
		YxhdHttpImpl.B2_custom(this, asyncHttpClient, p, response);
	}

	/**
	 * Throttles the prompt to once per 7 * 24 * 60 * 60 = 604800 seconds. A missing stored time
	 * counts as 0, so the first call returns true. A non-numeric stored value throws
	 * NumberFormatException.
	 */
	public boolean isShowOpenNotify() {
		String oldTimeString = YxhdCustomApp.getApp().getMyAccountManager().getShowNotifyTime();
		long timeold = 0;
		if(oldTimeString != null && oldTimeString.length() > 0){
			timeold = Long.parseLong(oldTimeString);
		}
		long timenow = System.currentTimeMillis()/1000;
		if((timenow - timeold) > (7 * 24 * 60 * 60)){
			YxhdCustomApp.getApp().getMyAccountManager().setShowNotifyTime(timenow+"");
			return true;
		}
		return false;
	}

	/**
	 * 提示开启通知广播
	 */
	private void showOpenNotifi() {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

		builder.setTitle("请打开消息通知");

		builder.setMessage("打开消息通知，有优惠活动才好通知您哟！也更好的了解订单状态！");

		builder.setCancelable(false);
		// The negative button opens settings. If the notification settings screen cannot be
		// started, the app details screen is opened instead.
		builder.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
					intent.putExtra("android.provider.extra.APP_PACKAGE",getPackageName());
					intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
					intent.putExtra("app_package", getPackageName());
					intent.putExtra("app_uid", getApplicationInfo().uid);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}

			}
		});
		builder.setPositiveButton("不开启", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.show();
	}

	/**
	 * Below API 25, or on any error, this reports enabled, so the prompt is never shown there.
	 */
	private boolean isNotificationEnable(Context context) {
		try{
			if (Build.VERSION.SDK_INT >= 25) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				return notificationManager.areNotificationsEnabled();
			}
		}catch (Exception ex){
		}
		return true;
	}

}
