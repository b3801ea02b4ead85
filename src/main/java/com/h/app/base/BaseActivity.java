/*
 * Serves as the common base for the app's screens. On create it hides the title bar and sets a
 * fixed window background. It reports sessions to MobclickAgent only when useUmeng is set, and
 * routes top-bar back clicks, and broadcasts received by closeFadan, to finish(). It also provides
 * dialog helpers: the two-button builder createSimpleOkCacelDialog backs the update prompts in
 * checkUpdate and gotoUpdate. A managed progress dialog is created lazily in onCreateDialog.
 * Several request helpers send through one AsyncHttpClient per instance.
 */
package com.h.app.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.util.JumpPermissionManagement;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements OnClickListener {
	protected static String TAG = "BaseActivity";

	/**
	 * Shared id for showDialog, dismissDialog and onCreateDialog; any other id falls through to
	 * the superclass.
	 */
	private  static final int PROGRESS_DLG = 12900;

	/**
	 * False by default, so no analytics calls are made; a subclass must set it before onResume for
	 * the resume/pause pair to match.
	 */
	public  boolean useUmeng = false;

	/**
	 * Reads more_range from the app config and opens WebViewActivity with it as the "web_url"
	 * extra and a fixed "title" extra.
	 */
	public void startRangeUi() {
		AppHConfig.MyConfig myConfig = YxhdCustomApp.getApp().getAppHConfig().getMyConfig();
		Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra("title", "服务范围");
		it.putExtra("web_url", myConfig.more_range);
		startActivity(it);
	}

	/**
	 * Registration is left to subclasses; once registered, any broadcast it receives closes the
	 * screen 300 ms later through finisDelay rather than at once.
	 */
	protected BroadcastReceiver closeFadan = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finisDelay();
		}
	};


	/**
	 * Sends a plain broadcast with this action; only receivers registered elsewhere for that exact
	 * string react.
	 */
	protected void sendCloseLoginBroadcast(){
		Intent intent = new Intent("com.cn.h.yxhd.close.login");
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate and any setContentView in subclasses.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.whie);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (useUmeng) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (useUmeng) {
			MobclickAgent.onPause(this);
		}
	}

	/**
	 * Posts message 1 to finishHandler with a 300 ms delay; the handler ignores the message code
	 * and simply calls finish().
	 */
	protected void finisDelay(){
		finishHandler.sendEmptyMessageDelayed(1, 300);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The current layout must contain topbar_left; passing this activity routes the click to
	 * onClick below, which finishes the screen.
	 */
	protected void initTopbar(OnClickListener listener) {
		findViewById(R.id.topbar_left).setOnClickListener(listener);
	}

	/**
	 * Throws a NullPointerException if the current content view has no topbar_title.
	 */
	public void setTopbarTitle(String title) {
		TextView tv = ((TextView) findViewById(R.id.topbar_title));
		tv.setText(title);
	}


	/**
	 * ACTION_CALL dials without confirmation and needs the CALL_PHONE permission; a
	 * SecurityException from startActivity is not caught here.
	 */
	protected void phone(String mobile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + mobile));
		startActivity(intent);

	}

	/**
	 * Tries to open the app's details settings; the alert is shown only when that call throws, and
	 * it uses content, not this, as its context.
	 */
	public void getCamera(Context content) {
		try {
			JumpPermissionManagement.getAppDetailSettingIntent(this);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(content);
			builder.setTitle("请前往设置->应用权限管理->允许【示例应用】使用相机和存储设备读写权限");
			// Appending a null message produces the text "null" rather than an empty body.
			builder.setMessage(new StringBuilder().append(e.getMessage()).toString());
			builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.show();
		}

	}

	/**
	 * The title is empty and the single button only closes the dialog.
	 */
	public  void showAlert(Context context, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Works the same way as getCamera; only the alert title differs.
	 */
	public  void getCallPhone(Context content) {
		try {
			JumpPermissionManagement.getAppDetailSettingIntent(this);
		} catch (Exception e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(content);
			builder.setTitle("请前往设置->应用权限管理->允许【示例应用】使用拨打电话权限");
			builder.setMessage(new StringBuilder().append(e.getMessage()).toString());
			builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.show();
		}

	}


	/**
	 * right labels the confirm button and left the cancel button; a null label hides that button,
	 * and empty content hides the message line. A click dismisses the dialog before calling the
	 * listener, and only does so while the dialog is showing. The caller must call show().
	 */
	protected Dialog createSimpleOkCacelDialog(String right,
											   final OnClickListener okListener, String left,final OnClickListener cancelListener,String content,String title) {
		final Dialog dlg = new Dialog(this, R.style.dlg_custom);
		dlg.setContentView(R.layout.custom_dialog);
		dlg.setCanceledOnTouchOutside(false);
		TextView dialogTitle = (TextView) dlg.findViewById(R.id.dialogTitle);
		dialogTitle.setText(title);
		TextView tv = (TextView) dlg.findViewById(R.id.dialogText);
		if(TextUtils.isEmpty(content)){
			tv.setVisibility(View.GONE);
		}
		else
			tv.setText(content);
		TextView dialogLeftBtn = (TextView) dlg.findViewById(R.id.dialogLeftBtn);
		TextView dialogRightBtn = (TextView) dlg.findViewById(R.id.dialogRightBtn);

		// Buttons are hidden only for null, unlike content, which uses isEmpty; an empty label
		// still shows a blank button.
		if(left == null){
			dialogLeftBtn.setVisibility(View.GONE);
		}
		else{
			dialogLeftBtn.setText(left);
			dialogLeftBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dlg != null && dlg.isShowing()) {
						dlg.dismiss();
						if (cancelListener != null) {
							cancelListener.onClick(v);
						}
					}
				}
			});
		}
		if(right == null){
			dialogRightBtn.setVisibility(View.GONE);
		}
		else{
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
		return dlg;
	}


	/**
	 * Calls C3_custom with empty params; only a successful true result is used, passed as JSON to
	 * refrehUserInfon. Other outcomes are logged or ignored.
	 */
	protected void loadUserInfo(AsyncHttpClient asyncHttpClient){
		RequestParams params = new RequestParams();
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								  Throwable throwable) {
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject result) {
				Logger.i(TAG, "000000000"+result.toString());
				YxhdCustomApp.getApp().getMyAccountManager().refrehUserInfon(result);
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject result) {
				Logger.i(TAG, result.toString());

			}
		};
		YxhdHttpImpl.C3_custom(this, asyncHttpClient, params, response);
	}


	/**
	 * Returns true when the installed versionCode is at least the configured androidversion.
	 * Otherwise it shows an update dialog and returns false, and it also returns false when the
	 * package lookup fails. Example: installed 12 and config 15 gives the dialog and false, while
	 * 15 against 15 gives true.
	 */
	protected boolean checkUpdate(){
		final AppHConfig config=YxhdCustomApp.getApp().getAppHConfig();
		try {
			// The package name is fixed here rather than taken from getPackageName().
			PackageInfo pinfo =getPackageManager().getPackageInfo("com.landeno.customclient", 16384);
			int versioncode = pinfo.versionCode;//获取本app的版本号
			int ver = config.getMyConfig().androidversion;//配置里获得最新的版本号
			String androidversionremark = config.getMyConfig().androidversionremark;//获得说明
			// An empty remark is replaced with a default message so the dialog body is never
			// hidden.
			if(TextUtils.isEmpty(androidversionremark)){
				androidversionremark = "修改部分问题";
			}
			final String downloadPath = config.getMyConfig().apkurl;
			boolean isforceupdate = config.getMyConfig().isforceupdate == 1;
			if (versioncode >= ver){
				return true;
			}
			else{
				// With a null left label the second button is hidden, so the cancel listener never
				// runs. Outside touches do not close the dialog, leaving only the download action.
				if(isforceupdate){//强制更新
					Dialog logoutDialog = createSimpleOkCacelDialog("我要更新", new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// ACTION_VIEW on apkurl hands the download to whatever app handles
								// the URL; when none exists, a toast is shown instead.
								Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
								startActivity(it);
							} catch (android.content.ActivityNotFoundException ex) {
								ex.printStackTrace();
								Toast.makeText(BaseActivity.this,
										"打开浏览器失败,请重新选择需要打开的浏览器",Toast.LENGTH_SHORT).show();
							}
						}
					}, null, new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					},androidversionremark,"更新提示");
					logoutDialog.show();
				}
				else{
					Dialog logoutDialog = createSimpleOkCacelDialog("我要更新", new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
								startActivity(it);
							} catch (android.content.ActivityNotFoundException ex) {
								ex.printStackTrace();
								Toast.makeText(BaseActivity.this,
										"打开浏览器失败,请重新选择需要打开的浏览器",Toast.LENGTH_SHORT).show();
							}
						}
					}, "暂不更新", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Records the user's choice through setLaterUpdate(1); the dialog is
							// already dismissed at this point.
							YxhdCustomApp.getApp().getMyAccountManager().setLaterUpdate(1);
						}
					},androidversionremark,"更新提示");
					logoutDialog.show();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	 /**
	  * Shows the same single-button dialog as the forced branch of checkUpdate, with
	  * caller-supplied text and no version comparison.
	  */
	 public void gotoUpdate(String androidversionremark){
		final AppHConfig config=YxhdCustomApp.getApp().getAppHConfig();
		final String downloadPath = config.getMyConfig().apkurl;
		Dialog logoutDialog = createSimpleOkCacelDialog("我要更新", new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
					startActivity(it);
				} catch (android.content.ActivityNotFoundException ex) {
					ex.printStackTrace();
					Toast.makeText(BaseActivity.this,
							"打开浏览器失败,请重新选择需要打开的浏览器",Toast.LENGTH_SHORT).show();
				}
			}
		}, null, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		},androidversionremark,"更新提示");
		logoutDialog.show();

	}
	protected void showToast(final String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * The first call makes the platform invoke onCreateDialog and cache the dialog, and later
	 * calls reuse it; a RuntimeException is swallowed without logging.
	 */
	public void showProgress() {
		try {
			showDialog(PROGRESS_DLG);
		} catch (RuntimeException e) {
		}
	}

	/**
	 * dismissDialog throws if PROGRESS_DLG was never shown; the catch means calling this before
	 * showProgress only prints a stack trace.
	 */
	public void dissProgress() {
		try {
			dismissDialog(PROGRESS_DLG);

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == PROGRESS_DLG) {
			// Uses the custom dialog style and progress layout; an outside touch does not close
			// it.
			dialog = new Dialog(this, R.style.dlg_custom);
			View root = LayoutInflater.from(this).inflate(R.layout.progress_custom_dialog, null);

			ProgressBar bar = (ProgressBar) root.findViewById(R.id.progressBar1);

			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(false);

		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Handles only topbar_left; subclasses that override onClick should call super to keep the
	 * back behaviour.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topbar_left:
				finish();
				break;
		}
	}

	/**
	 * Created during construction on the UI thread, so the delayed finish() runs on that thread.
	 */
	private Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	//分享后调用的方法
	public void submitShareSucess(String sharetype,String shareobject,String sharetitle){
		// Posts sharetype, sharetitle and shareobject to usershare on the shared client; results
		// are only logged, and nothing is reported back to the caller.
		RequestParams params = new RequestParams();
		params.put("sharetype", sharetype);
		params.put("sharetitle", sharetitle);
		params.put("shareobject", shareobject);
		Logger.i(TAG, params.toString());
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  JSONObject errorResponse) {

			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject result) {
				Logger.d(TAG, result.toString());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject result) {
				Logger.d(TAG, result.toString());
			}
		};
		YxhdHttpImpl.usershare(this, baseAsyncHttpClient, params, response);
	}



	//旧机回购下单
	public void createCycleOrder(String orderid,String pruductids,YxhdJsonHttpResponse response){
		// The caller supplies the response handler; pruductids is sent under the "recycles" key.
		RequestParams params=new RequestParams();
		params.put("orderid",orderid);
		params.put("recycles", pruductids);
		Logger.i(TAG,params.toString());
		YxhdHttpImpl.createreCycleOrder(this,baseAsyncHttpClient,params,response);
	}

	//旧机回购取消订单
	public void cancelCycleOrder(String recycleid){
		// Posts recycleid to cancelCycleOrder; outcomes are only logged, so callers get no
		// callback.
		RequestParams params=new RequestParams();
		params.put("recycleid",recycleid);
		Logger.i(TAG,params.toString());
		YxhdJsonHttpResponse response=new YxhdJsonHttpResponse() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject result) {
				Logger.d(TAG, result.toString());
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject result) {
				Logger.d(TAG,result.toString());
			}
		};
		YxhdHttpImpl.cancelCycleOrder(this,baseAsyncHttpClient,params,response);
	}

	/**
	 * One client per activity instance, used by the share and recycle-order helpers; being a field
	 * initializer, it exists before any method can run.
	 */
	private AsyncHttpClient baseAsyncHttpClient = new AsyncHttpClient();
}
