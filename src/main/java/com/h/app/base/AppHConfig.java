/*
 * Keeps one shared app configuration, filled from a JSON object that comes from the server or is
 * read back from default shared preferences under the key "inicfg". initConfig sends a request
 * with optional city and area. On success it saves the raw JSON, parses it into the single
 * MyConfig instance and hands that instance to observers. On a failure or a false-success response
 * it reparses the last saved JSON, if there is one. Each parse overwrites the same MyConfig
 * object, so getMyConfig always returns the latest parsed values.
 */
package com.h.app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so that listeners learn when a fresh or cached config has been parsed. Each
 * notifyObservers call is preceded by setChanged, because Observable sends nothing unless the
 * changed flag is set.
 */
public class AppHConfig extends Observable {

	/**
	 * The single MyConfig that parserConfig changes in place and returns. getMyConfig,
	 * loadLocalCfg and the observer notifications all hand out this same object.
	 */
	private MyConfig myConfig;
	private Context context;// 上下文
	private SharedPreferences preferences;

	/**
	 * Private, so an instance can only be obtained through getInstance.
	 */
	private AppHConfig(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.myConfig = new MyConfig();
	}

	private static AppHConfig appConfig = null;

	/**
	 * Creates the instance lazily on the first call. The context from that first call is kept for
	 * later requests and preference reads, and contexts passed in later calls are ignored.
	 */
	public static AppHConfig getInstance(Context context) {
		if (appConfig == null) {
			appConfig = new AppHConfig(context);
		}
		return appConfig;
	}

	/**
	 * Replaces any earlier copy with the whole response as a string. commit writes it
	 * synchronously.
	 */
	private void save(JSONObject response) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString("inicfg", response.toString());
		ed.commit();
	}

	/**
	 * Persists before parsing, so the saved copy matches what was just applied. No observers are
	 * notified on this path.
	 */
	public void saveAndParesr(JSONObject response) {
		save(response);
		parserConfig(response);
	}

	/** 读取本地配置文件 **/
	public MyConfig loadLocalCfg() {
		// If the stored text is absent or is not valid JSON, the JSONException is swallowed and
		// null is returned instead of a config.
		String info = preferences.getString("inicfg", "");
		Logger.i("app", "------local-------" + info);
		MyConfig config = null;
		try {
			config = parserConfig(new JSONObject(info));
		} catch (JSONException e) {

		}
		return config;
	}

	/**
	 * city and area are sent only when both are non-empty; otherwise the request carries no
	 * location parameters at all.
	 */
	public void initConfig(String city, String area) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)) {
			params.put("city", city);
			params.put("area", area);
		}
		YxhdJsonHttpResponse response = new YxhdJsonHttpResponse() {

			// Falls back to the last saved JSON so that observers still receive a config. If
			// nothing was saved, observers are not notified.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				String info = preferences.getString("inicfg", "");
				if (!TextUtils.isEmpty(info)) {
					try {
						Logger.i("app", "------onFailure-------" + info);
						setChanged();
						notifyObservers(AppHConfig.this.parserConfig(new JSONObject(info)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onSucessTrue(int statusCode, Header[] headers, JSONObject response) {
				Logger.i("app", "-------onSucessTrue------" + response.toString());
				AppHConfig.this.save(response);
				setChanged();
				notifyObservers(AppHConfig.this.parserConfig(response));
			}

			@Override
			public void onSucessFalse(int statusCode, Header[] headers, JSONObject response) {
				Logger.i("app", "-------onSucessFalse------" + response.toString());
				String info = preferences.getString("inicfg", "");
				if (!TextUtils.isEmpty(info)) {
					try {
						setChanged();
						notifyObservers(AppHConfig.this.parserConfig(new JSONObject(info)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// A new client is built for each call, and the request and callbacks go through
		// YxhdHttpImpl.B2_custom.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		YxhdHttpImpl.B2_custom(context, asyncHttpClient, params, response);
	}

	public MyConfig getMyConfig() {
		return myConfig;
	}

	/**
	 * Overwrites every scalar field of the shared myConfig. optString gives an empty string for a
	 * missing key, and optInt gives 0 unless a default is supplied. For example, when the keys are
	 * missing, worktimebegin becomes "9" and presetdelayhour becomes 2.
	 */
	protected MyConfig parserConfig(JSONObject response) {
		myConfig.more_pickupstoreremark = response.optString("more_pickupstoreremark");
		myConfig.app_open_hskp = response.optString("app_open_hskp");
		myConfig.more_invitation = response.optString("more_invitation");
		myConfig.more_score_remark = response.optString("more_score_remark");
		myConfig.more_about = response.optString("more_about");
		myConfig.more_bill = response.optString("more_bill");
		myConfig.more_faq = response.optString("more_faq");
		myConfig.more_range = response.optString("more_range");
		myConfig.more_millionfamily = response.optString("more_millionfamily");
		myConfig.more_help = response.optString("more_help");
		myConfig.more_safedetail = response.optString("more_safedetail");
		myConfig.more_geekcard_remark = response.optString("more_geekcard_remark");
		myConfig.more_agreement = response.optString("more_agreement");
		myConfig.more_score = response.optString("more_score");
		myConfig.service_phone = response.optString("service_phone");
		myConfig.isforceupdate = response.optInt("isforceupdate", 0);
		myConfig.timerange = response.optString("timerange");
		myConfig.worktimebegin = response.optString("worktimebegin", "9");
		myConfig.worktimeend = response.optString("worktimeend", "21");
		myConfig.dispatchall = response.optString("dispatchall", "9");
		myConfig.dispatchmid = response.optString("dispatchmid", "21");
		myConfig.androidversionremark = response.optString("androidversionremark");
		myConfig.androidversion = response.optInt("androidversion");
		myConfig.orderarea = response.optString("orderarea");
		myConfig.orderaddress = response.optString("orderaddress");
		myConfig.ordermobile = response.optString("ordermobile");
		myConfig.ordername = response.optString("ordername");
		myConfig.homeactivity2 = response.optString("homeactivity2");
		myConfig.homeactivityurl2 = response.optString("homeactivityurl2");
		myConfig.homeactivity = response.optString("homeactivity");
		myConfig.homeactivityurl = response.optString("homeactivityurl");
		// For this field and homepickupstorename the JSON keys differ from the field names, so
		// both sides must be kept in step when renaming.
		myConfig.appactivityimg = response.optString("app_activityimg");
		myConfig.appactivityurl = response.optString("app_activityurl");
		myConfig.homeactivity3 = response.optString("homeactivity3");
		myConfig.homeactivityurl3 = response.optString("homeactivityurl3");
		myConfig.activity_recharge_agree = response.optString("activity_recharge_agree");
		myConfig.activity_recharge_list = response.optString("activity_recharge_list");
		myConfig.homeactivitylisturl = response.optString("homeactivitylisturl");
		myConfig.presetdelayhour = response.optInt("presetdelayhour", 2);// 获取提前的小时
		myConfig.apkurl = response.optString("apkurl");
		myConfig.homehousekeeping = response.optString("homehousekeeping");
		myConfig.homehousekeepingurl = response.optString("homehousekeepingurl");
		myConfig.more_servicedetail = response.optString("more_servicedetail");
		myConfig.homepickupstorename = response.optString("pickupstorename");
		// The lists are emptied before they are refilled, so repeated parses do not append
		// duplicates.
		myConfig.adlidt.clear();
		myConfig.homeService.clear();
		myConfig.homePickAc.clear();
		try {
			// getJSONArray throws when a key is missing, and that skips every array after it. For
			// example, with no "Adinfo" key, homePickAc and homeService stay empty even if their
			// arrays are present, while the scalar fields set above are kept.
			JSONArray adinfo = response.getJSONArray("Adinfo");
			int len = adinfo.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = adinfo.getJSONObject(i);
				AdInfo af = new AdInfo();
				af.adimageurl = json.optString("adimageurl");
				af.adlink = json.optString("adlink");
				myConfig.adlidt.add(af);
			}

			JSONArray pickAcInfo = response.getJSONArray("pickactivity");
			int pickaclen = pickAcInfo.length();
			for (int i = 0; i < pickaclen; i++) {
				JSONObject json = pickAcInfo.getJSONObject(i);
				AdInfo af = new AdInfo();
				af.adimageurl = json.optString("adimageurl");
				af.adlink = json.optString("adlink");
				myConfig.homePickAc.add(af);
			}

			// Flattens the "data" rows of each section into homeService, with every item repeating
			// its section's header. Two sections with 3 and 2 rows give five items, with
			// (sectionId, rowId) of (0,0), (0,1), (0,2), (1,0) and (1,1). A section without a data
			// array adds nothing, but its index is still used up, so sectionId values can skip a
			// number.
			JSONArray serviceInfo = response.getJSONArray("services");
			int servicelen = serviceInfo.length();
			for (int i = 0; i < servicelen; i++) {
				JSONObject head = serviceInfo.getJSONObject(i);
				String headName = head.optString("name");
				String headRemark = head.optString("remark");
				String headUrl = head.optString("jumplink");
				JSONArray array = head.optJSONArray("data");
				for (int j = 0; array != null && j < array.length(); j++) {
					JSONObject json = array.getJSONObject(j);
					HomeServiceItem service = new HomeServiceItem();
					service.sectionId = i;
					service.rowId = j;
					service.headName = headName;
					service.headRemark = headRemark;
					service.headUrl = headUrl;
					service.subName = json.optString("name");
					service.subRemark = json.optString("remark");
					service.subNameColor = json.optString("color");
					service.subUrl = json.optString("jumplink");
					service.subImageUrl = json.optString("imgurl");
					myConfig.homeService.add(service);
				}
			}
		} catch (JSONException e) {
			// Entries parsed before the exception stay in the lists, and myConfig is still
			// returned.
			e.printStackTrace();
		}
		return myConfig;
	}

	/**
	 * One image with its link, used both for the home banners and for the pickup activity entries.
	 * parserConfig never sets type.
	 */
	public static class AdInfo implements Serializable {
		public int type;
		public String adimageurl;
		public String adlink;

		private static final long serialVersionUID = -7587837506317415630L;

	}

	public static class ServiceInfo implements Serializable {

		private static final long serialVersionUID = -1L;
		public int type;
		public String adimageurl;
		public String adlink;
	}

	/** 配置 **/
	public static class MyConfig implements Serializable {

		private static final long serialVersionUID = 5024628219773141480L;
		/** 取件 **/
		/** 取件事项 */
		public String more_pickupstoreremark;
		public String yxhdhousekeeping;
		public String yxhdactivity;
		/** 家政服务 */
		public String homehousekeepingurl;
		public String homehousekeeping;

		public String activity_recharge_agree;
		public String activity_recharge_list;

		public String app_open_hskp;

		public String more_bill;

		public String more_faq;

		/** 客服电话 */
		public String service_phone;

		/** 服务介绍 **/
		public String more_servicedetail;

		/**** 会员中心下 ****/
		/** account info **/
		/* 推荐有奖 */
		public String more_invitation;
		public String more_score_remark;
		public String more_score;
		/* 我的会员卡 **/
		public String more_geekcard_remark;
		/* 服务相关 */
		public String more_about;
		/* 服务范围 */
		public String more_range;
		/* 服务协议 */
		public String more_agreement;
		/* 安全详情 */
		public String more_safedetail;
		/* 千万家庭 */
		public String more_millionfamily;
		/* 帮助中心 */
		public String more_help;

		/*** 会员中心下 end***/

		/** 是否强制升级 **/
		public int isforceupdate;

		/** 服务时间 **/
		public String timerange;

		/*** 上班时间 ***/
		public String worktimebegin;
		/*** 下班时间 ***/
		public String worktimeend;
		/**** 全日 ****/
		public String dispatchall;
		/*** 半日 ***/
		public String dispatchmid;

		/*** apk 更新提示消息 *****/
		public String androidversionremark;
		/** apk 版本 **/
		public int androidversion;
		/** apk内部地址 **/
		public String apkurl;
		/*** 预约客户姓名电话地址 ****/
		public String orderarea;
		public String orderaddress;
		public String ordermobile;
		public String ordername;

		public String homeactivity2;
		public String homeactivityurl2;

		public String homeactivity;
		public String homeactivityurl;

		public String homeactivity3;
		public String homeactivityurl3;

		public String homeactivitylisturl;

		public String homepickupstorename;

		/** APP启动页的图片URL **/
		public String appactivityimg;
		/** APP启动页的跳转URL **/
		public String appactivityurl;

		/**** 主页的广告图片 ****/
		public ArrayList<AdInfo> adlidt = new ArrayList<AdInfo>(12);

		/**
		 * homePickAc is filled from "pickactivity" and homeService from "services". The initial
		 * capacities only size the backing arrays and do not limit how many entries are added.
		 */
		public ArrayList<AdInfo> homePickAc = new ArrayList<AdInfo>(5);
		public ArrayList<HomeServiceItem> homeService = new ArrayList<HomeServiceItem>(5);
		/**
		 * The value 2 holds until the first parse, and parserConfig also falls back to 2 when the
		 * key is missing.
		 */
		public int presetdelayhour = 2;// 提前的小时 默认为2

	}

	/**
	 * One row of a home service section that also carries its section header, so a flat list can
	 * be grouped again by sectionId and ordered by rowId. parserConfig never sets flag.
	 */
	public static class HomeServiceItem implements Serializable {

		public boolean flag;
		public int sectionId;
		public int rowId;
		public String headName;

		public String headRemark;
		public String headUrl;

		public String subName;
		public String subRemark;
		public String subNameColor;
		public String subUrl;
		public String subImageUrl;

	}
}
