/*
 * Hosts a full-screen web page whose address arrives in the launching intent's "web_url" extra,
 * and turns custom-scheme links clicked in that page into native actions. The WebViewClient
 * decodes each navigation URL and hands it to dispacthJs, which matches a prefix and then launches
 * a screen, sends a server request or opens a share dialog. Its return value tells the WebView
 * whether to skip loading. Sharing runs through shared fields: setShare registers title and
 * content with the social service, the grid dialog's click listener calls share with a platform,
 * and the post callback reports success using sharetype, shareobject and sharetitle. Two broadcast
 * receivers registered in onCreate are unregistered in onDestroy.
 */
package com.h.app.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.h.app.ui.ChongzhiReviewActivity;
import com.h.app.ui.GridShareDialog;
import com.h.app.ui.PeisongListActivity;
import com.h.app.ui.ThreeFaDanActivity;
import com.h.app.util.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.landeno.customclient.R;
import com.landeno.customclient.YxhdCustomApp;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class HuodongWebViewActivity extends BaseActivity implements
		View.OnClickListener {
	protected String url;
	protected WebView webView;
	/**
	 * One client is reused for every server request this screen makes.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	protected static final String TAG = "WebViewActivity";

	private TextView titleview;
	private ProgressBar mProgressBar;
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APPSECRET = "YOUR_WX_APPSECRET";

	private UMSocialService mController;
	public GridShareDialog sdl;
	public String content = "";
	public String urljump1;
	public String urlpicjump;
	String sharetitle;
	private String oldShareUrl = "";
	/**
	 * Click handler given to each GridShareDialog. It dismisses the dialog first, ignoring any
	 * RuntimeException from dismiss, then maps the four image buttons to the WEIXIN,
	 * WEIXIN_CIRCLE, QQ and QZONE platforms; any other id does nothing.
	 */
	private View.OnClickListener oncliclk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer id = v.getId();
			if (sdl != null && sdl.isShowing()) {
				try {
					sdl.dismiss();
				} catch (RuntimeException e) {
				}
			}
			switch (id) {
			case R.id.imageButton1:

				share(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.imageButton2:
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.imageButton3:
				share(SHARE_MEDIA.QQ);
				break;
			case R.id.imageButton4:
				share(SHARE_MEDIA.QZONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * These values are sent with a successful share report; sharetype keeps "1" here, while share
	 * overwrites shareobject before every post.
	 */
	String sharetype = "1";
	String shareobject = "2";
	public String desp= "";
	/**
	 * On the update-config broadcast the screen closes itself through finisDelay.
	 */
	BroadcastReceiver updateConfigReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			finisDelay();
		}
	};;

	/**
	 * Maps the platform to a code (QZONE gives "4", any unlisted platform "1") and posts whatever
	 * content setShare last registered. Only eCode 200 counts as success, showing a toast and
	 * reporting the share, so setShare must have run first for sharetitle to hold a value.
	 */
	protected void share(SHARE_MEDIA type) {

		shareobject = "1";
		if (type == SHARE_MEDIA.WEIXIN) {
			shareobject = "1";
		} else if (type == SHARE_MEDIA.WEIXIN_CIRCLE) {
			shareobject = "2";

		} else if (type == SHARE_MEDIA.QQ) {
			shareobject = "3";
		} else if (type == SHARE_MEDIA.QZONE) {
			shareobject = "4";
		} else {
			shareobject = "1";
		}

		mController.postShare(this, type, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				if (eCode == 200) {
					Toast.makeText(HuodongWebViewActivity.this, "操作成功.",
							Toast.LENGTH_SHORT).show();
					submitShareSucess(sharetype, shareobject, sharetitle);
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature has to run before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);



		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		// 关闭友盟提示吐司
		mController.getConfig().closeToast();
		String appId = WX_APP_ID;
		String appSecret = WX_APPSECRET;
		// Both WeChat handlers use the same id and secret; only the second is flagged for the
		// circle target, so WEIXIN_CIRCLE posts go there.
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		titleview = (TextView) findViewById(R.id.topbar_title);

		webView = (WebView) findViewById(R.id.webView);

		// Precondition: the intent carries "web_url", because loadUrl and the url.contains test
		// below both use the url set here.
		setTitleInfoAndUrl(getIntent());

		webView.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webView);

		initProgressBar();
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// setCacheMode当id为cache时，优先找缓存加载。当id为no cache时只从网络加载
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 清除历史记录
		webView.clearHistory();
		// 清除表单数据
		webView.clearFormData();
		// 清除缓存
		webView.clearCache(true);
		// Wide viewport combined with overview mode scales the page to fit the screen width.
		webView.getSettings().setUseWideViewPort(true);// 关键点

		webView.getSettings().setLoadWithOverviewMode(true);

		// 加载网页
		Logger.i(TAG, url);

		webView.loadUrl(url);
		// Every navigation the page attempts passes through this client's shouldOverrideUrlLoading
		// and therefore into dispacthJs.
		webView.setWebViewClient(new myWebViewClient());

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置WebChromeClient类
		webView.setWebChromeClient(new MyWebChromeClient());

		initTopbar(this);

		// closeFadan and updateConfigReceiver are registered here and unregistered in onDestroy;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter("com.cn.h.yxhd.close");
		registerReceiver(closeFadan, filter);
		// Order-tracking pages get a single-column layout and zoom controls, and the same url test
		// in dispacthJs decides whether image links open a separate screen.
		if (url.contains("ordertrack")) {
			WebSettings webSettings = webView.getSettings();
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setJavaScriptEnabled(true);// 支持js功能
			webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮，支持缩放
		}
		
		IntentFilter up = new IntentFilter("com.cn.yxhd.updateconfig");
		registerReceiver(updateConfigReceiver, up);
		
	}

	/**
	 * 实例化进度条
	 * */
	private void initProgressBar() {
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(closeFadan);
		unregisterReceiver(updateConfigReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {

		super.finish();
	}

	/**
	 * Routes a decoded URL by its prefix. It returns true when the URL was handled natively or
	 * deliberately swallowed, which stops the WebView loading it; only the final branch can return
	 * false, letting ordinary pages load. A null or empty URL returns true. Example: "goods:42"
	 * opens goods info for id "42" and returns true.
	 */
	public boolean dispacthJs(WebView view, String myurl, String oldUrl) {
		Boolean jumpOrnot = true;
		if (!TextUtils.isEmpty(myurl)) {
			if (myurl.startsWith("yxhdinvitation:")) {
				// 邀请好友
				String avtivityid = myurl.replaceAll("yxhdinvitation:", "");
				loadActiviyinfo(avtivityid);

			} else if (myurl.startsWith("yxhdinvitationlist:")) {
				// 获取邀请记录的详情
				String listid = myurl.replaceAll("yxhdinvitationlist:", "");
				loadFriendListActiviyinfo(listid);
			} else if (myurl.startsWith("yxhdrecharge:")) {
				// 充值
				startRecharge(myurl);
			} else if (myurl.startsWith("yxhdcarservice:")) {
				// 预约洗车：拦截但不处理
			} else if (myurl.startsWith("yxhdshare:")) {
				// 分享

				shareNormal(myurl, oldUrl);
			} else if (myurl.startsWith("yxhdactivity:")) {
				// Splitting on ':' turns "yxhdactivity:7" into two parts and passes "7"; an id
				// that itself contains ':' gives more parts and is ignored.
				String[] infos = myurl.split(":");
				if (infos.length == 2) {
					try {
						loadNetClothtype(infos[1]);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}

			} else if (myurl.startsWith("yxhdhousekeeping:")) {
				String id = myurl.replaceAll("yxhdhousekeeping:", "");
				// A "|" in the id, or "jumpselect" anywhere in the URL, goes to the service
				// selection; otherwise the id goes straight to the order screen as
				// "housekeepingid".
				if (myurl.contains("jumpselect") || id.contains("|")) {
					UIUtils.webLoadThreeServiceInfo(this, id);
				} else {
					Intent intent = new Intent(this, ThreeFaDanActivity.class);
					intent.putExtra("housekeepingid", id);
					startActivity(intent);
				}

			} else if (myurl.startsWith("goods:")) {
				String id = myurl.replaceAll("goods:", "");
				UIUtils.webLoadGoodsInfo(this, id);
			} else if (myurl.startsWith("housekeepingevaluate:")) {
				String id = myurl.replaceAll("housekeepingevaluate:", "");
				UIUtils.startTucaoctivity(this, "housekeeping", id);
			} else if (myurl.startsWith("yxhdbindpickup:")) {

				// Logged-in users are offered the binding list and everyone else the login screen.
				// In both dialogs the negative button carries the confirm action and finishes this
				// screen, while the positive button only closes the dialog.
				if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("去绑定?");
					builder.setCancelable(false);
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											HuodongWebViewActivity.this,
											PeisongListActivity.class);
									startActivity(intent);
									finish();

								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					builder.show();
				} else {
					showToast("请先登录注册");
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("去登录?");
					builder.setCancelable(false);
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UIUtils.startLoginActivity(HuodongWebViewActivity.this);
									finish();

								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					builder.show();
				}

			} else {

				System.out.println("============");
				try {
					// On an order-tracking page, image links open in a separate WebViewActivity
					// titled by their imgtitle parameter, with a default title when that parameter
					// is absent. For "p?ordertrackimg=1&imgtitle=x" the title is "x"; if imgtitle
					// is the only parameter, toMap returns null and the default is used.
					if (url.contains("ordertrack")
							&& myurl.contains("ordertrackimg")) {
						Intent intent = new Intent(this, WebViewActivity.class);
						intent.putExtra("web_url", myurl);
						String title = getUrlQueryString(TruncateUrlPage(myurl),
								"imgtitle");
						if (title == null) {
							title = "图片";
						}
						intent.putExtra("title", title);
						this.startActivity(intent);
					} else {
						jumpOrnot = false;
					}

				} catch (Exception e) {
					// Any exception in this branch lets the WebView load the URL itself.
					jumpOrnot = false;
					e.printStackTrace();
				}

			}

		}
		return jumpOrnot;

	}

	/**
	 * Lower-cases and trims the URL, then returns the text between the first '?' and the next one,
	 * or null when there is no '?'. For example " A?X=1&Y=2 " gives "x=1&y=2", so parameter names
	 * and values come back in lower case.
	 */
	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		String strURL1 = strURL.trim().toLowerCase();
		String[] arrSplit = strURL1.split("[?]");
		if (strURL1.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}

		return strAllParam;
	}

	/**
	 * Builds a map only when the string contains both '&' and '='. "a=1&b=2" gives {a=1, b=2}, but
	 * "a=1" returns null. Pieces with no value such as "c=" are skipped, a repeated key keeps its
	 * last value, and for "a=1=2" only "1" is kept.
	 */
	public static Map<String, String> toMap(String url) {
		Map<String, String> map = null;
		if (url != null && url.indexOf("&") > -1 && url.indexOf("=") > -1) {
			map = new HashMap<String, String>();
			String[] arrTemp = url.split("&");
			for (String str : arrTemp) {
				String[] qs = str.split("=");
				if (qs.length > 1) {
					map.put(qs[0], qs[1]);
				}
			}
		}
		return map;
	}

	/**
	 * Returns null whenever toMap does, that is for null input or for a query lacking '&' or '='.
	 */
	public static String getUrlQueryString(String url, String name) {
		Map<String, String> map = toMap(url);
		if (map == null) {
			return null;
		}
		String string = map.get(name);
		return string;
	}

	/**
	 * Without a login this opens the login screen instead. Otherwise it requests the recharge item
	 * by the id after the prefix. A success reply opens the review screen with id, name, remark,
	 * image URL, pay amount and bonus amount as string extras, where optString turns missing
	 * fields into empty strings. A failure reply shows its msg.
	 */
	private void startRecharge(String myurl) {
		if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			UIUtils.startLoginActivity(this);
		} else {
			String id = myurl.replaceAll("yxhdrecharge:", "");

			RequestParams params = new RequestParams();
			params.add("rechargeid", id);

			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

				public void onStart() {
					showProgress();
				}

				@Override
				public void onFinish() {
					dissProgress();
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject response) {
					String id, name, remark, imgurl, payamt, presentamt;
					id = response.optString("id");
					name = response.optString("name");
					remark = response.optString("remark");
					imgurl = response.optString("imgurl");
					payamt = response.optString("payamt");
					presentamt = response.optString("presentamt");
					Logger.i(TAG, response.toString());

					Intent intent = new Intent(HuodongWebViewActivity.this,
							ChongzhiReviewActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.putExtra("remark", remark);
					intent.putExtra("imgurl", imgurl);
					intent.putExtra("payamt", payamt);
					intent.putExtra("presentamt", presentamt);
					startActivity(intent);
				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					showToast(response.optString("msg"));
				}
			};

			Logger.i(TAG, params.toString());
			YxhdHttpImpl.getrechargeAction(this, asyncHttpClient, params,
					response);
		}

	}

	private void loadFriendListActiviyinfo(String listid) {
		// This is the same login gate used by startRecharge and loadActiviyinfo.
		if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			UIUtils.startLoginActivity(this);
		} else {
			UIUtils.startFriendListActivity(this, listid);
		}
	}

	/**
	 * Expects "yxhdshare:A|B|C|D" split on a literal '|', and does nothing with fewer than four
	 * parts. Because setShare takes text first, A becomes the share title, B the image, C the
	 * target link and D the share text.
	 */
	private void shareNormal(String myurl, String oldUrl) {

		String[] infos = myurl.replaceAll("yxhdshare:", "").split("\\|");
		if (infos.length >= 4) {
			try {
				content = infos[0];
				urlpicjump = infos[1];
				urljump1 = infos[2];
				desp = infos[3];
				oldShareUrl = oldUrl;
				setShare(desp, content, urlpicjump, urljump1);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// The dialog still opens if setShare threw, and in that case the previously registered
			// content is what gets shared.
			sdl = new GridShareDialog(this, oncliclk);
			if (sdl != null) {
				sdl.show();
			}

		}

	}

	/**
	 * Needs a login. On success the server's title, imgurl, content and linkurl become the share
	 * content, and a GridShareDialog opens through a different constructor than the one
	 * shareNormal uses.
	 */
	private void loadActiviyinfo(String avtivityid) {

		if (!YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			UIUtils.startLoginActivity(this);
		} else {

			RequestParams params = new RequestParams();
			params.put("activityid", avtivityid);

			YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

				public void onStart() {
					showProgress();
				}

				@Override
				public void onFinish() {
					dissProgress();
				}

				@Override
				public void onSucessTrue(int statusCode, Header[] headers,
						JSONObject response) {
					String title, imgurl, content, linkurl;
					Logger.i(TAG, response.toString());
					title = response.optString("title");
					imgurl = response.optString("imgurl");
					content = response.optString("content");
					linkurl = response.optString("linkurl");

					setShare(content, title, imgurl, linkurl);
					sdl = new GridShareDialog(HuodongWebViewActivity.this, 0,
							oncliclk, true, true, false, false);

					sdl.show();

				}

				@Override
				public void onSucessFalse(int statusCode, Header[] headers,
						JSONObject response) {
					Logger.i(TAG, response.toString());
					showToast(response.optString("msg"));
				}
			};

			YxhdHttpImpl.loadActivityInfo(this, asyncHttpClient, params,
					response);
		}

	}

	/**
	 * Stores the title for the success report, then registers the same text, title, image and
	 * target link for both WeChat friend and circle media; no other platform's media is set here.
	 */
	protected void setShare(String content, String title, String squareUrl,
			String targetUrl) {
		sharetitle = title;

		// 设置微信好友分享内容

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(content);
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(targetUrl);
		// 设置分享图片
		UMImage urlImage = new UMImage(this, squareUrl);
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		// 设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareImage(urlImage);
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// This only replaces url; the WebView is not reloaded here.
		setTitleInfoAndUrl(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Unlike the other two requests there is no login check here, and a transport failure shows a
	 * toast with the status code. A success reply starts the order activity for this activity id
	 * with mode 2, then closes the screen through finisDelay.
	 */
	private void loadNetClothtype(final String acticityid) {
		RequestParams params = new RequestParams();
		params.put("activityid", acticityid);
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			@Override
			public void onStart() {
				showProgress();
			}

			@Override
			public void onFinish() {
				dissProgress();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast("网络不给力！" + statusCode);
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers,
					JSONObject response) {

				Logger.i(TAG, response.toString());
				UIUtils.startFaDanHuodongActivity(HuodongWebViewActivity.this,
						acticityid, 2);
				finisDelay();
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				showToast(response.optString("msg"));
			}
		};

		Logger.i(TAG, params.toString());
		YxhdHttpImpl.getclothtype(this, asyncHttpClient, params, response);

	}

	private void setTitleInfoAndUrl(Intent intent) {
		intent.getStringExtra("title");
		url = intent.getStringExtra("web_url");

	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and leaves the screen only when no history remains;
		// the top-bar left button behaves the same way.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	String errorHtml = "<html><body>  <center> <h4>网络不给力！请重新打开该页面！ </h4></center></body></html>";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.topbar_left:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;

		default:
			break;
		}

	}


	public final class MyWebChromeClient extends WebChromeClient {

		// 网页接收到的时候调用。设置标题
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The top bar shows the page's own title.
			titleview.setText(title);
		}

		// 覆盖默认的window.alert展示界面
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Shows the message natively, but not while the activity is finishing. result.cancel()
			// then ends the script's alert call, and returning true suppresses the default dialog.
			if (message != null && !isFinishing()) {
				showAlert(HuodongWebViewActivity.this, message);
			}
			result.cancel();

			return true;
		}

		// 当应用程序（存在弹窗）尝试新建一个窗口时触发 返回true表示View自己处理弹出窗口，否则系统处理
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, android.os.Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		};

		public void onProgressChanged(WebView view, int newProgress) {
			// The bar hides at 100 and reappears for any lower value, so a new navigation shows it
			// again; onPageFinished also hides it.
			if (newProgress == 100) {

				mProgressBar.setVisibility(View.GONE);
			} else {
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}

				mProgressBar.setProgress(newProgress);

			}
			super.onProgressChanged(view, newProgress);
		};

	}

	/**
	 * 实现WebViewClient子类 Web视图
	 */
	class myWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Decoding lets the prefix checks match percent-encoded links, while the raw URL is
			// passed on so shareNormal can keep it in oldShareUrl. The one-argument decode uses
			// the platform default charset and also turns '+' into a space.
			String myurl = URLDecoder.decode(url);
			Logger.i(TAG, "myurl  =  " + myurl);

			return dispacthJs(view, myurl, url);
		};

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The toast joins the error code and description directly, with no separator.
			showToast(errorCode + description);
		};

		public void onPageFinished(WebView view, String url) {
			mProgressBar.setVisibility(View.GONE);

		};

		
	}
}
