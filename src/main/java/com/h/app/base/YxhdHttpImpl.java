/*
 * Sends the app's requests to one HTTP backend. Each public static method picks an endpoint path,
 * builds an array of headers, and posts the caller's form parameters through the supplied
 * AsyncHttpClient; the reply is delivered to the given response handler. The headers describe the
 * device, its last known location, the default service area and, for most calls, the logged-in
 * account. Most endpoints get their headers from createCommonHeader, which draws on getPadDate,
 * getCity, getCityID and getOsModel; the login, captcha, registration and location-update calls
 * assemble their own arrays instead. All of these values are read from the application singleton
 * at call time. No endpoint method returns a result or waits for the response; outcomes reach the
 * caller only through the handler.
 */
package com.h.app.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.h.app.model.SArea;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.landeno.customclient.YxhdCustomApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Keeps no per-request state: every method builds a fresh header array when it runs, so token,
 * coordinates and area reflect the moment of the call, not the moment the calling screen was
 * created. The only shared fields are the log tag and the date formatter used by getPadDate.
 */
public class YxhdHttpImpl {

	/**
	 * Log tag used by LogHeader and by the endpoints that log their URL directly; it is public and
	 * not final, so other code can reassign it.
	 */
	public static String TAG = "YxhdHttpImpl";

	// 获取验证码
	public static void Regist(Context context, AsyncHttpClient client,
			final JSONObject jsonObject, YxhdJsonHttpResponse responseHandler) {

		// Unlike the other endpoints, this sends the JSON object as the raw request body instead
		// of form parameters. Any exception while building the entity or starting the post is
		// printed and swallowed, so in that case the response handler is not called and the caller
		// gets no signal.
		try {
			// The body is the JSON text encoded as UTF-8; a null jsonObject throws a
			// NullPointerException here, which lands in the catch below.
			StringEntity se = new StringEntity(jsonObject.toString(), "utf-8");

			// Uses the full logged-in header set; when no account is logged in, createCommonHeader
			// still completes, sending an empty username together with whatever token the account
			// manager returns.
			Header[] headers = createCommonHeader();
			String url = "http://server.example:9009/flsi/sms!gencaptcha.action";

			client.post(context, url, headers, se, null, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each header, then the params, then the URL, to the debug log. Endpoints call it after
	 * building headers and before posting, so the log shows what is about to be sent, apart from
	 * the masked token; nothing here changes the request.
	 */
	private static void LogHeader(Header[] headers, RequestParams params,
			String url) {

		// Every slot of the array must be non-null because getName is called on each entry; each
		// header builder in this class fills every index it allocates.
		for (Header ch : headers) {
			// the session token is kept out of the log
			String value = "token".equals(ch.getName()) ? "***" : ch.getValue();
			// The name match is exact and case-sensitive, so only a header named exactly "token"
			// is replaced by "***"; every other value is logged as built.
			Logger.d(TAG, "header --- " + ch.getName() + "----" + value);
		}
		// Callers such as pullMsg, couponlist and the store lookups pass null here, which keeps
		// their parameters out of the log while the headers and URL are still written.
		if (params != null) {
			Logger.d(TAG, "params--- " + params.toString());
		}
		// TextUtils.isEmpty treats both null and "" as empty, so a missing URL just skips the last
		// log line.
		if (!TextUtils.isEmpty(url)) {
			Logger.d(TAG, "URL--- " + url);
		}

	}

	/**
	 * Shared formatter for the pdadate header. The pattern gives the date, a 24-hour time with
	 * seconds, then the short day-of-week name; no Locale is passed, so that name follows the
	 * device's default locale.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss E");

	/**
	 * Builds the pdadate header from the device clock at call time. A RuntimeException while
	 * formatting is turned into a header carrying a fixed failure text instead of propagating, so
	 * the header arrays that use it are still complete.
	 */
	public static BasicHeader getPadDate() {
		BasicHeader header;
		long curretn = System.currentTimeMillis();
		try {
			// Formats in the device's default time zone; the formatted value is also logged at
			// info level under the tag "httpheader" on every request that includes this header.
			String currentDate = sdf.format(new Date(curretn));
			Logger.i("httpheader", "curretn = " + currentDate);
			header = new BasicHeader("pdadate", currentDate);
		} catch (RuntimeException e) {
			header = new BasicHeader("pdadate", "get sys time failure");
		}

		return header;

	}

	// 验证码登录
	public static void A1_Login(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Coordinates stay 0 when the location manager has no location, so the server receives
		// "0.0" for both rather than a missing header.
		double lat = 0;
		double lng = 0;
		BDLocation location;
		// The assignment inside the condition fetches the latest location once, and both
		// coordinates are read from that same object, so latitude and longitude belong to a single
		// fix.
		if ((location = YxhdCustomApp.getApp().getLocationManager()
				.getLastestLocaiont()) != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		// Login builds its own array of twelve headers rather than calling createCommonHeader, so
		// it carries no token, username, push ids or pdaos header. Concatenating with "" turns
		// each double into its Java decimal text: 31.2304 becomes "31.2304" and the default 0
		// becomes "0.0".
		Header[] headers = {
				new BasicHeader("apptype", "4"),
				new BasicHeader("pdatype", "1"),
				new BasicHeader("appversion", "77"),
				new BasicHeader("usertype", "1"),
				new BasicHeader("latitude", "" + lat),
				new BasicHeader("longitude", "" + lng),
				new BasicHeader("deviceudid", YxhdCustomApp.getApp().getIMEI()),
				new BasicHeader("imsi", YxhdCustomApp.getApp().getIMSI()), getPadDate(), getCity(), getCityID(), getOsModel() };
		String netURl = "http://server.example:9009/flsi/users!loginverify.action";
		// The params go out as the form body; this method returns at once and the result arrives
		// later on responseHandler.
		client.post(context, netURl, headers, params, null, responseHandler);
	}
	
	

	/**
	 * Builds the city header from the default service area. The name is percent-encoded as UTF-8
	 * so that non-ASCII names fit in a header value; URLEncoder also turns spaces into "+", so
	 * "New York" is sent as "New+York". Each failure path yields an empty city instead of an
	 * exception.
	 */
	public static BasicHeader getCity() {

		BasicHeader re_header;
		try {
			// The area is used only when the core manager reports it valid; otherwise the header
			// is sent with an empty value.
			if (YxhdCustomApp.getApp().getCoreManager().isValiateSArea()) {
				SArea s = YxhdCustomApp.getApp().getCoreManager()
						.getDefaultSArea();
				// Java requires every platform to support UTF-8, so this catch should not run in
				// practice, but the checked exception must still be handled.
				try {
					re_header = new BasicHeader("city",
							URLEncoder.encode(s.areaName, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					re_header = new BasicHeader("city", "");
					e.printStackTrace();
				}

			} else {
				re_header = new BasicHeader("city", "");
			}

		} catch (RuntimeException e) {
			// The outer catch covers a null app, core manager, area or area name; a
			// NullPointerException from any of them also produces an empty city.
			re_header = new BasicHeader("city", "");
		}
		return re_header;

	}

	/**
	 * Reads the same default area as getCity but falls back to "1" instead of an empty value, so
	 * requests carry a city id even when the city name is blank. The numeric areaid is turned into
	 * text by string concatenation.
	 */
	public static BasicHeader getCityID() {

		BasicHeader re_header;
		try {
			if (YxhdCustomApp.getApp().getCoreManager().isValiateSArea()) {
				SArea s = YxhdCustomApp.getApp().getCoreManager()
						.getDefaultSArea();
				re_header = new BasicHeader("cityid", "" + s.areaid);

			} else {
				re_header = new BasicHeader("cityid", "" + "1");
			}

		} catch (RuntimeException e) {
			// Runtime failures, such as a null area, fall back to the same id as the invalid-area
			// branch.
			re_header = new BasicHeader("cityid", "" + "1");
		}
		return re_header;

	}

	// 获取验证码
	public static void A2_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same headers as A1_Login minus usertype, giving eleven headers and no account fields.
		double lat = 0;
		double lng = 0;
		BDLocation location;
		if ((location = YxhdCustomApp.getApp().getLocationManager()
				.getLastestLocaiont()) != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		Header[] headers = {
				new BasicHeader("apptype", "4"),
				new BasicHeader("pdatype", "1"),
				new BasicHeader("appversion", "77"),
				new BasicHeader("latitude", "" + lat),
				new BasicHeader("longitude", "" + lng),
				new BasicHeader("deviceudid", YxhdCustomApp.getApp().getIMEI()),
				new BasicHeader("imsi", YxhdCustomApp.getApp().getIMSI()), getPadDate(), getCity(), getCityID(), getOsModel()
				};
		// Posts to the same captcha endpoint as Regist, but sends form parameters instead of a
		// JSON body.
		String netURl = "http://server.example:9009/flsi/sms!gencaptcha.action";
		client.post(context, netURl, headers, params, null, responseHandler);
	}

	// 用户注册接口
	public static void A3_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Registration fills a fixed array of twelve slots by index, and every index from 0 to 11
		// is assigned below; adding a header means growing the array and choosing a free index.
		Header[] headers = new Header[12];
		headers[0] = new BasicHeader("apptype", "4");
		headers[1] = new BasicHeader("pdatype", "1");
		headers[2] = new BasicHeader("appversion", "77");
		// The device id is read from TelephonyManager first. Any exception, such as a
		// SecurityException when the phone-state permission is missing or a NullPointerException
		// when the service is unavailable, switches to BaseApp.getUniqueID for the same slot.
		try {
			TelephonyManager tm = (TelephonyManager) YxhdCustomApp.getApp()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String DEVICE_ID = tm.getDeviceId();
			headers[3] = new BasicHeader("deviceudid", DEVICE_ID);
		} catch (Exception e) {
			final String DEVICE_ID = BaseApp.getUniqueID(context);
			headers[3] = new BasicHeader("deviceudid", DEVICE_ID);
		}

		double lat = 0;
		double lng = 0;
		BDLocation location;
		if ((location = YxhdCustomApp.getApp().getLocationManager()
				.getLastestLocaiont()) != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		headers[4] = new BasicHeader("latitude", "" + lat);
		headers[5] = new BasicHeader("longitude", "" + lng);

		// A second deviceudid header is placed here from the app's own IMEI, so the request
		// carries that header name twice, once from slot 3 and once from this slot, and the two
		// values need not match.
		headers[6] = new BasicHeader("deviceudid", YxhdCustomApp.getApp()
				.getIMEI());

		headers[7] = new BasicHeader("imsi", YxhdCustomApp.getApp().getIMSI());

		// The remaining slots reuse the shared builders, so date, city, city id and model are
		// built the same way as in the other header sets.
		headers[8] = getPadDate();

		headers[9] = getCity();
		headers[10] = getCityID();
		headers[11] = getOsModel();

		final String netURl = "http://server.example:9009/flsi/users!regist.action";

		client.post(context, netURl, headers, params, null, responseHandler);

	}

	// 获取应用配置
	public static void B2_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers are built first, then the URL is logged at info level before posting;
		// headers and params are not logged.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/common!appconfig2.action";
		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	

	// 获取城市列表接口
	public static void getcitylist(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Even the city list request carries the current default area in its city and cityid
		// headers, read from the core manager at call time.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/common!getcitylist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 获取城市分组
	public static void getcitygroup(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Nothing is logged for this call; the params are posted as the form body and the reply
		// goes to responseHandler.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/common!getcitygroup.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 获取下单区域
	public static void getorderarea(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Plain post with the logged-in header set; the area headers come from getCity and
		// getCityID as they stand when this runs.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/common!getorderarea.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 显示订单进度
	public static void D17_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Sends the logged-in headers; request_invtite_data posts to this same endpoint with the
		// same headers.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!ordertrack.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 是否需要返洗
	public static void needrewash(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// D25 posts to this same endpoint with the same headers, so either method reaches the same
		// server action.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!needrewash.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 加入亿万家庭接口
	public static void joinmillionfamily(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// The token and username headers identify the account making this change; when logged out,
		// the username is sent blank.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!joinmillionfamily.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 退出亿万家庭接口
	public static void logoutmillionfamily(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Built the same way as joinmillionfamily; only the action in the path differs.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!logoutmillionfamily.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 用户分享接口
	public static void usershare(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting, with the token masked by LogHeader.
		String url = "http://server.example:9009/flsi/activity!usershare.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	// 用户分享后的评价接口
	public static void usershareevaluate(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logged through LogHeader like usershare; headers are rebuilt for this call rather than
		// reused from the earlier share.
		String url = "http://server.example:9009/flsi/order!usershareevaluate.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	/**
	 * Posts to the same ordertrack endpoint as D17_custom with the same headers, so the two differ
	 * only in their callers and the params they pass.
	 */
	public static void request_invtite_data(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		String url = "http://server.example:9009/flsi/order!ordertrack.action";
		Header[] headers = createCommonHeader();

		client.post(context, url, headers, params, null, responseHandler);

	}

	// 添加回答
	public static void addanswer(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Sent with the common logged-in headers and not logged.
		String url = "http://server.example:9009/flsi/topic!addanswer.action";
		Header[] headers = createCommonHeader();

		client.post(context, url, headers, params, null, responseHandler);

	}

	// 增加推荐答案
	public static void addrecommanswer(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same header set and flow as addanswer; only the action name differs.
		String url = "http://server.example:9009/flsi/topic!addrecommanswer.action";
		Header[] headers = createCommonHeader();

		client.post(context, url, headers, params, null, responseHandler);

	}

	// 判断是否参与了活动
	public static void B3_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Posted without any logging; the result is reported only through responseHandler.
		String url = "http://server.example:9009/flsi/activity!joinactivity.action";
		Header[] headers = createCommonHeader();

		client.post(context, url, headers, params, null, responseHandler);

	}

	/**
	 * Fetches the full order list; the URL is logged at info level, but headers and params are
	 * not.
	 */
	public static void D3(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		String url = "http://server.example:9009/flsi/order!allorderlist.action";
		Header[] headers = createCommonHeader();

		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 邀请好友列表

	public static void loadfriend(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs only the URL at info level, as D3 does.
		String url = "http://server.example:9009/flsi/invitation!invitationlist.action";
		Header[] headers = createCommonHeader();

		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 极客认证

	public static void bind(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs only the URL; the params are posted as the form body without being logged.
		String url = "http://server.example:9009/flsi/invitation!geekcardactive.action";
		Header[] headers = createCommonHeader();

		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 系统赠送列表接口

	public static void getaccsyssend(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs only the URL at info level before posting with the common headers.
		String url = "http://server.example:9009/flsi/recharge!getaccsyssend.action";
		Header[] headers = createCommonHeader();

		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	/**
	 * Same endpoint and headers as needrewash.
	 */
	public static void D25(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!needrewash.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 个人中心详情 用户获取会员信息接口

	public static void C3_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Uses the common logged-in headers; with no account logged in, the request goes out with
		// a blank username and whatever token the account manager holds.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!detail.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 充值
	public static void rechargeAction(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// No logging here, so neither the params nor the headers appear in the log for this
		// request.
		Header[] headers = createCommonHeader();

		final String URL = "http://server.example:9009/flsi/recharge!recharge.action";
		client.post(context, URL, headers, params, null, responseHandler);

	}

	/* 获取充值记录 */
	public static void getrechargeAction(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse response) {

		// The handler parameter is named response here, but it is used the same way as
		// responseHandler elsewhere.
		Header[] headers = createCommonHeader();

		final String URL = "http://server.example:9009/flsi/recharge!getrecharge.action";
		client.post(context, URL, headers, params, null, response);

	}

	// 订单详情
	public static void D4(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Posted with the common headers and no logging.
		String url = "http://server.example:9009/flsi/order!orderdetail.action";
		Header[] headers = createCommonHeader();

		client.post(context, url, headers, params, null, responseHandler);
	}

	
	// 家政订单详情
	public static void three_orderdetailor(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging; the result arrives asynchronously on the handler.
		Header[] headers = createCommonHeader();

		final String url = "http://server.example:9009/flsi/housekeeping!orderdetail.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 附近订单详情

	public static void URL_D4_extand(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same flow as D4 against a different order action.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!nearbyorderdetail.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 获取衣物类型接口，未登录时使用不含账号信息的请求头
	public static void getclothtype(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// The logged-out set has twelve headers; the logged-in set adds token, username, both push
		// ids and pdaos, for seventeen. isLogin is read once here, and createCommonHeader checks
		// it again for the username.
		Header[] headers;

		boolean isLogin = YxhdCustomApp.getApp().getMyAccountManager()
				.isLogin();
		if (isLogin) {
			headers = createCommonHeader();

		} else {
			headers = createCommonHeaderNologin();
		}

		final String url = "http://server.example:9009/flsi/common!getclothtype.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 调度确认订单

	public static void D7(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Plain post with the common headers and no logging.
		Header[] headers = createCommonHeader();

		final String url = "http://server.example:9009/flsi/dispatch!confirmorder.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 用户退出登陆接口
	public static void A4_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Headers are built before the request is sent, so the token being logged out is the one
		// the account manager holds at this moment.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!logout.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 查询调度单列表接口
	public static void D6(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/dispatch!getorder.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 关服接口
	public static void D1_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Sends the current last known coordinates in the latitude and longitude headers along
		// with the params.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!checklocation.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 取回时间下拉菜单
	public static void D18_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Plain post with the common headers and no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!presetbacktime.action";
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	// 家政预约时间
	public static void housekeeping_presettime(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL via LogHeader before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!presettime.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	

	// 调度地域接口
	public static void D20_disp(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/dispatch!getgrouplist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 调度员接单
	public static void D21_disp(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same flow as D20_disp against a different dispatch action.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/dispatch!dispatchgroup.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 调度员返修调度完成
	public static void D22_disp(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same flow as the other dispatch calls; the reply goes to responseHandler.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/dispatch!backdispatchend.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// builds the headers only; no request is sent
	public static void D8_disp(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		createCommonHeader();

	}

	// 用户取消
	public static void D5_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Not logged; housekeeping_usercancel is the logged counterpart for housekeeping orders.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!usercancel.action";
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	// 家政订单取消
	public static void housekeeping_usercancel(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!usercancel.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	

	// 用户确认结束服务
	public static void confirmend(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logged through LogHeader, including params.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!confirmend.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 继续支付
	public static void continuepay(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers and params before posting; the pdaos and push-id headers from
		// createCommonHeader are included.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!continuepay.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	/**
	 * Same endpoint as three_continuepay; this one logs headers and params through LogHeader,
	 * while three_continuepay logs only the URL.
	 */
	public static void houser_continuepay(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!continuepay.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	// 车服务继续支付
	public static void carservice_continuepay(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/carservice!continuepay.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	// 家政继续支付
	public static void three_continuepay(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs only the URL; houser_continuepay posts to the same endpoint with fuller logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!continuepay.action";
		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 检查地址
	public static void checkaddress(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logged through LogHeader with params.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!checkaddress.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	/**
	 * Housekeeping counterpart of checkaddress; loadThreeInfo_checkaddress posts to this same
	 * endpoint but logs only the URL.
	 */
	public static void threecheckaddress(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!checkaddress.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	// 检查地址 
	public static void loadThreeInfo_checkaddress(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same endpoint as threecheckaddress; only the URL is logged.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!checkaddress.action";
		Logger.i(TAG, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 下单接口
	public static void D2_custom_createorder(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logs the full header set and params just before the order is posted.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!createorder.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 更新订单支付信息
	public static void updateorderpayinfo(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logs headers and params before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!updateorderpayinfo.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 获取订单预支付信息
	public static void getorderprepayinfo(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Same logging and header set as updateorderpayinfo.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!getorderprepayinfo.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 创建报修订单接口
	public static void createrepairorder(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/abnormal!createrepairorder.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 家政下单接口
	public static void three_createorder(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logs headers and params before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!createorder.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 车服务下单
	public static void carserviceCreateorder(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logs headers and params before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/carservice!createorder.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 用户对结束服务评价
	public static void D23_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Not logged; housekeeping_userevaluate and carservice_userevaluate log their params.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/order!userevaluate.action";
		client.post(context, url, headers, params, null, responseHandler);

	}
	// 家政结束服务评价
	public static void housekeeping_userevaluate(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/housekeeping!userevaluate.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	

	// 添加地址
	public static void C7_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Plain post with the common headers and no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!addaddress.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 删除地址
	public static void C8_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!deladdress.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 地址列表
	public static void C9_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!addresslist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 修改密码
	public static void C5_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Not logged, so the params do not appear in the debug log.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!updatepwd.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 重置密码
	public static void C6_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Runs with the common headers; if no account is logged in, the username header is sent
		// blank.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!forgetpwd.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 设置用户默认地址
	public static void C10_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!defaultaddress.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 签到
	public static void C11_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Plain post; the pdadate header carries the device's own clock, not a server time.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!usersign.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 爱心明细接口
	public static void C12_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!scorelist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 账户明细接口
	public static void accountloglist(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!accountloglist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 取消回收
	public static void cancelCycleOrder(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/recycle!cancel.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 预约回收上门
	public static void createreCycleOrder(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/recycle!createorder.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 获取回收类型
	public static void getreCycleType(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/recycle!getrecycletype.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 回答列表
	public static void getanswerlist(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/topic!getanswerlist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 论坛话题列表
	public static void E1_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/topic!topiclist.action";
		LogHeader(headers, params, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	

	// 评论明细
	public static void E2_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Not logged, unlike E1_custom.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/topic!topicreplylist.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 发表话题
	public static void E3_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/topic!addtopic.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 回复评论
	public static void E4_custom(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Common headers, no logging.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/topic!replytopic.action";
		client.post(context, url, headers, params, null, responseHandler);

	}

	// 邀请好友接口

	public static void loadActivityInfo(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// loadRechargerInfo and loadThreeOrder post to this same endpoint; this one does not log.
		String url = "http://server.example:9009/flsi/invitation!invitationfriend.action";
		Header[] headers = createCommonHeader();

		client.post(context, url, headers, params, null, responseHandler);

	}

	// 获取消息

	public static void pullMsg(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Null params keep the message query out of the log; the headers and URL are still logged.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/device!getmessage.action";
		LogHeader(headers, null, url);
		client.post(context, url, headers, params, null, responseHandler);

	}
	// 获取洗衣店地址
	public static void getpickupstore(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Params are left out of the log by passing null; headers and URL are logged.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/pickupstore!getpickupstore.action";
		LogHeader(headers, null, url);

		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	
	
	// 获取所有洗衣店地址
	public static void getallpickupstore(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same logging pattern as getpickupstore: headers and URL only.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/pickupstore!getallpickupstore.action";
		LogHeader(headers, null, url);

		client.post(context, url, headers, params, null, responseHandler);

	}
	// 搜索洗衣店
	public static void seachpickupstore(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Unlike the two store lookups above, this search logs its params too.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/pickupstore!seachpickupstore.action";
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	// 搜索所有洗衣店
	public static void seachallpickupstore(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs params along with headers and URL, like seachpickupstore.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/pickupstore!seachallpickupstore.action";
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	
	
	
	
	// 选择洗衣店
	public static void choosepickupstire(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		Header[] headers = createCommonHeader();

		String url = "http://server.example:9009/flsi/users!choosepickupstore.action";
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	/**
	 * The coordinates come from the caller as strings instead of from the location manager, and
	 * token and username are sent without checking isLogin, so a logged-out account sends whatever
	 * the account manager returns. The sixteen headers include both push ids but not pdaos.
	 */
	public static void updatelocation(Context context, AsyncHttpClient client,
			RequestParams params, String lat, String lng, YxhdJsonHttpResponse responseHandler) {

		Header[] headers = new Header[] {
				new BasicHeader("apptype", "4"),
				new BasicHeader("pdatype", "1"),
				new BasicHeader("appversion", "77"),
				new BasicHeader("token", YxhdCustomApp.getApp()
						.getMyAccountManager().getToken()),
				new BasicHeader("username", YxhdCustomApp.getApp()
						.getMyAccountManager().getUsername()),
				new BasicHeader("latitude", lat),
				new BasicHeader("longitude", lng),
				new BasicHeader("usertype", "1"),
				
				new BasicHeader("deviceudid",
				YxhdCustomApp.getApp().getIMEI()),
		new BasicHeader("imsi", YxhdCustomApp.getApp().getIMSI()), getPadDate(),
		getCity(),
		getCityID(),
		getOsModel(),
		new BasicHeader("mipush_id",
				YxhdCustomApp.getApp().getMyAccountManager().getMiPushId()),
		
				
		new BasicHeader("jpush_id",
				YxhdCustomApp.getApp().getMyAccountManager().getJPushId())
		
		};

		String url = "http://server.example:9009/flsi/users!updatelocation.action";

		client.post(context, url, headers, params, null, responseHandler);

	}

	/**
	 * Builds the seventeen-header set that most endpoints send. Each call reads account, location,
	 * device ids and area again, so the headers do not carry a token from an earlier call. Only
	 * the helper builders catch exceptions; a failure in the app singleton or account manager
	 * propagates to the endpoint method before any request is sent.
	 */
	private static Header[] createCommonHeader() {

		// Slots are assigned by fixed index 0 to 16 and all are filled, which LogHeader relies on;
		// a new header needs a larger array.
		Header[] headers = new Header[17];
		headers[0] = new BasicHeader("apptype", "4");
		headers[1] = new BasicHeader("pdatype", "1");
		headers[2] = new BasicHeader("appversion", "77");
		final String token = YxhdCustomApp.getApp().getMyAccountManager()
				.getToken();

		// The token is sent as returned even when nobody is logged in; only the username below is
		// blanked in that case.
		headers[3] = new BasicHeader("token", token);

		String username = YxhdCustomApp.getApp().getMyAccountManager()
				.getUsername();

		// isLogin decides only the username value; the token slot above is not gated.
		if (YxhdCustomApp.getApp().getMyAccountManager().isLogin()) {
			headers[4] = new BasicHeader("username", username);
		} else {
			headers[4] = new BasicHeader("username", "");
		}

		headers[5] = new BasicHeader("usertype", "1");

		// Same zero default as the login path: without a location both coordinates read "0.0".
		double lat = 0;
		double lng = 0;
		BDLocation location;
		if ((location = YxhdCustomApp.getApp().getLocationManager()
				.getLastestLocaiont()) != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		headers[6] = new BasicHeader("latitude", "" + lat);
		headers[7] = new BasicHeader("longitude", "" + lng);

		headers[8] = new BasicHeader("deviceudid",
				YxhdCustomApp.getApp().getIMEI());

		headers[9] = new BasicHeader("imsi", YxhdCustomApp.getApp().getIMSI());

		headers[10] = getPadDate();

		headers[11] = getCity();
		headers[12] = getCityID();

		headers[13] = getOsModel();
		headers[14] = new BasicHeader("mipush_id",
				YxhdCustomApp.getApp().getMyAccountManager().getMiPushId());
		// pdaos carries the numeric API level as text, so level 33 is sent as "33"; no other
		// header set in this class includes it.
		headers[15] = new BasicHeader("pdaos", Build.VERSION.SDK_INT + "");
		headers[16] = new BasicHeader("jpush_id",
				YxhdCustomApp.getApp().getMyAccountManager().getJPushId());
		return headers;

	}

	/**
	 * Joins device model, API level and release with double underscores: a device reporting model
	 * "ABC-1" on API level 33 with release "13" sends "ABC-1__33__13". Any exception gives a fixed
	 * fallback value instead.
	 */
	private static BasicHeader getOsModel() {

		BasicHeader header;
		try {
			header = new BasicHeader("model", Build.MODEL+"__"+Build.VERSION.SDK_INT+"__"+Build.VERSION.RELEASE);

		} catch (Exception e) {
			header = new BasicHeader("model", "unkonw");
		}
		return header;
	}

	/**
	 * Twelve-header set for calls made while logged out: the same device, location, date, city and
	 * model headers as createCommonHeader, without token, username, push ids or pdaos. Because
	 * fields are removed rather than blanked, the indexes differ: usertype sits at slot 3 here but
	 * at slot 5 in the logged-in set.
	 */
	private static Header[] createCommonHeaderNologin() {
		Header[] headers = new Header[12];
		headers[0] = new BasicHeader("apptype", "4");
		headers[1] = new BasicHeader("pdatype", "1");
		headers[2] = new BasicHeader("appversion", "77");

		headers[3] = new BasicHeader("usertype", "1");

		double lat = 0;
		double lng = 0;
		BDLocation location;
		if ((location = YxhdCustomApp.getApp().getLocationManager()
				.getLastestLocaiont()) != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}

		headers[4] = new BasicHeader("latitude", "" + lat);
		headers[5] = new BasicHeader("longitude", "" + lng);

		headers[6] = new BasicHeader("deviceudid",
				YxhdCustomApp.getApp().getIMEI());

		headers[7] = new BasicHeader("imsi", YxhdCustomApp.getApp().getIMSI());

		headers[8] = getPadDate();

		headers[9] = getCity();
		headers[10] = getCityID();

		headers[11] = getOsModel();
		return headers;

	}

	/**
	 * The activity is passed as the Context of the post. It posts to the same invitation endpoint
	 * as loadActivityInfo and loadThreeOrder, logging headers but not params.
	 */
	public static void loadRechargerInfo(HuodongWebViewActivity mContext,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		String url = "http://server.example:9009/flsi/invitation!invitationfriend.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, null, url);

		client.post(mContext, url, headers, params, null, responseHandler);

	}

	// 家政服务信息

	public static void loadThreeServiceInfo(Context context,
			AsyncHttpClient client, RequestParams params,
			YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		String url = "http://server.example:9009/flsi/housekeeping!gethousekeepinginfo.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

		/**
		 * Same invitation endpoint as loadActivityInfo and loadRechargerInfo, with headers logged
		 * and params left out.
		 */
		public static void loadThreeOrder(Context context,
				AsyncHttpClient client, RequestParams params,
				YxhdJsonHttpResponse responseHandler) {

			String url = "http://server.example:9009/flsi/invitation!invitationfriend.action";
			Header[] headers = createCommonHeader();
			LogHeader(headers, null, url);

			client.post(context, url, headers, params, null, responseHandler);

		}

	// 优惠券列表
	public static void couponlist(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Headers and URL are logged; params are not.
		String url = "http://server.example:9009/flsi/coupon!couponlist.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, null, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	
	
	// 获取会员卡列表
	public static void hskpcardlist(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Same logging pattern as couponlist.
		String url = "http://server.example:9009/flsi/users!hskpcardlist.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, null, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	
	
	
	
	
	// 获取服务类型
	public static void getservicetype(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers and URL only, leaving params out.
		String url = "http://server.example:9009/flsi/common!getservicetype.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, null, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	
	
	
	// 获取取回时间接口（指定服务类型）
	public static void getorderbacktime(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs params, unlike getpresetbacktime below, which passes null to LogHeader.
		String url = "http://server.example:9009/flsi/common!getorderbacktime.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	
	
	// 获取取回时间接口
	public static void getpresetbacktime(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Headers and URL are logged; params are not.
		String url = "http://server.example:9009/flsi/order!getpresetbacktime.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, null, url);

		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	
	
	
   // 获取洗车店信息
	public static void getstoreinfo(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		String url = "http://server.example:9009/flsi/carservice!getstoreinfo.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}

	

	// 生成取回时间段
	public static void bindpresettime(Context context, AsyncHttpClient client,
			RequestParams params, YxhdJsonHttpResponse responseHandler) {

		// Logs headers, params and URL before posting.
		String url = "http://server.example:9009/flsi/carservice!bindpresettime.action";
		Header[] headers = createCommonHeader();
		LogHeader(headers, params, url);

		client.post(context, url, headers, params, null, responseHandler);

	}
	
	
	// 计算价格
	public static void computeprice(Context context, AsyncHttpClient client,
				RequestParams params, YxhdJsonHttpResponse responseHandler) {

			// Logs the params, so the inputs of each price request appear in the debug log.
			String url = "http://server.example:9009/flsi/carservice!computeprice.action";
			Header[] headers = createCommonHeader();
			LogHeader(headers, params, url);

			client.post(context, url, headers, params, null, responseHandler);

		}
	

				
	// 获取车服务订单信息
		public static void carservice_orderdetail(Context context, AsyncHttpClient client,
					RequestParams params, YxhdJsonHttpResponse responseHandler) {

				// Logs headers, params and URL before posting.
				String url = "http://server.example:9009/flsi/carservice!orderdetail.action";
				Header[] headers = createCommonHeader();
				LogHeader(headers, params, url);

				client.post(context, url, headers, params, null, responseHandler);

			}
			
			
			
	// 取消车服务订单
		public static void carservice_usercancel(Context context, AsyncHttpClient client,
					RequestParams params, YxhdJsonHttpResponse responseHandler) {

				// Logs headers, params and URL before posting.
				String url = "http://server.example:9009/flsi/carservice!usercancel.action";
				Header[] headers = createCommonHeader();
				LogHeader(headers, params, url);

				client.post(context, url, headers, params, null, responseHandler);

			}			
					
		// 车服务评价
		   public static void carservice_userevaluate(Context context, AsyncHttpClient client,
						RequestParams params, YxhdJsonHttpResponse responseHandler) {

					// Logs headers, params and URL before posting.
					String url = "http://server.example:9009/flsi/carservice!userevaluate.action";
					Header[] headers = createCommonHeader();
					LogHeader(headers, params, url);

					client.post(context, url, headers, params, null, responseHandler);

				}		
				
		// 分享后的评价
		   public static void carservice_usershareevaluate(Context context, AsyncHttpClient client,
					RequestParams params, YxhdJsonHttpResponse responseHandler) {

				// Logs headers, params and URL before posting.
				String url = "http://server.example:9009/flsi/carservice!usershareevaluate.action";
				Header[] headers = createCommonHeader();
				LogHeader(headers, params, url);

				client.post(context, url, headers, params, null, responseHandler);

			}					

			
			
			
			
	// 店铺评价列表
	   public static void carservice_storeevalist(Context context, AsyncHttpClient client,
					RequestParams params, YxhdJsonHttpResponse responseHandler) {

				// Logs headers, params and URL before posting.
				String url = "http://server.example:9009/flsi/carservice!storeevalist.action";
				Header[] headers = createCommonHeader();
				LogHeader(headers, params, url);

				client.post(context, url, headers, params, null, responseHandler);

			}		
			
			
	// 获取报修信息
		    public static void getrepairinfo(Context context, AsyncHttpClient client,
						RequestParams params, YxhdJsonHttpResponse responseHandler) {

					// Logs headers, params and URL before posting.
					String url = "http://server.example:9009/flsi/abnormal!getrepairinfo.action";
					Header[] headers = createCommonHeader();
					LogHeader(headers, params, url);

					client.post(context, url, headers, params, null, responseHandler);

				}		
			 	
	// 获取家政报修信息
			    public static void gethskprepairinfo(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting.
						String url = "http://server.example:9009/flsi/abnormal!gethskprepairinfo.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}		
				
		// 创建家政报修
				    public static void createhskprepairorder(Context context, AsyncHttpClient client,
								RequestParams params, YxhdJsonHttpResponse responseHandler) {

							// Logs headers, params and URL before posting.
							String url = "http://server.example:9009/flsi/abnormal!createhskprepairorder.action";
							Header[] headers = createCommonHeader();
							LogHeader(headers, params, url);

							client.post(context, url, headers, params, null, responseHandler);

						}				
		
		    public static void jkck(Context context, AsyncHttpClient client,
						RequestParams params, YxhdJsonHttpResponse responseHandler) {

				}					
		
					
		// 获取按小时预约时间
					public static void gethourlypresettime(Context context, AsyncHttpClient client,
								RequestParams params, YxhdJsonHttpResponse responseHandler) {

							// Logs headers, params and URL before posting.
							String url = "http://server.example:9009/flsi/housekeeping!gethourlypresettime.action";
							Header[] headers = createCommonHeader();
							LogHeader(headers, params, url);

							client.post(context, url, headers, params, null, responseHandler);

						}								
					
					// 获取单个商品信息
					public static void loadGoodsInfo(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting.
						String url = "http://server.example:9009/flsi/plants!getplantsdetail.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}

					
					
					
				
					
					// 商品计算价格
					public static void computeGoodsPrice(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs the params, so each price request's inputs appear in the debug log.
						String url = "http://server.example:9009/flsi/plants!computeprice.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}
					
					// 商品继续支付
					public static void goodContinuePay(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting.
						String url = "http://server.example:9009/flsi/plants!continuepay.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}
					
	
					
					// 创建商城订单
					public static void goods_createOrder(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting.
						String url = "http://server.example:9009/flsi/plants!createorder.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}
					
					// 获取商城订单
					public static void goodsorderlist(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting.
						String url = "http://server.example:9009/flsi/plants!orderlist.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}
					// 商品订单取消
					public static void cancelGoods(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting.
						String url = "http://server.example:9009/flsi/plants!usercancel.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}

					
					
					
					
					
					
					// 商品订单详情
					public static void goodsorderdetail(Context context, AsyncHttpClient client,
							RequestParams params, YxhdJsonHttpResponse responseHandler) {

						// Logs headers, params and URL before posting; the order details arrive on
						// responseHandler.
						String url = "http://server.example:9009/flsi/plants!orderdetail.action";
						Header[] headers = createCommonHeader();
						LogHeader(headers, params, url);

						client.post(context, url, headers, params, null, responseHandler);

					}
					
}
