/*
 * Parses the server's garment catalogue into ClothType objects plus activity parameters.
 * parserJson walks the "clothtypes" array, fills one ClothType per element, and records each raw
 * element in the caller's map keyed by numeric clothid. parserClothTypeJson fills a single
 * ClothType the same way without touching a map. Missing keys take the defaults given to the opt
 * calls.
 */
package com.h.app.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 衣物类型列表实体类
 */
public class ClothTypes {
	
	/**
	 * The raw response this catalogue was built from, kept alongside the parsed fields.
	 */
	public JSONObject resultJson;

	// 活动参数
	public static class Activitypara {
		public int price_limit;
		public int activity_id;
		public int price_type;
	}

	public Activitypara activitypara;
	public String selectmsg;

	public double freight;
	public double freightstandard;
	public String numberlimit;
	public boolean showjzprice;
	
	public ArrayList<ClothType> datas = new ArrayList<ClothType>(0);
	/**
	 * Maps the integer value of each clothid to its original JSON element, filled by parserJson.
	 */
	public HashMap<Integer, JSONObject> clothMap = new HashMap<Integer, JSONObject>(12);
	
	// 解析活动参数
	public static Activitypara parserActivityParam(JSONObject json) {

		// Missing keys become 0 through optInt.
		Activitypara p = new Activitypara();
		p.price_limit = json.optInt("price_limit");
		p.activity_id = json.optInt("activity_id");
		p.price_type = json.optInt("price_type");
		return p;

	}
	
	/**
	 * 解析衣物列表
	 * 
	 * @param jsonObject
	 * @param clothMap
	 * @return
	 */
	
	public static ArrayList<ClothType> parserJson(JSONObject jsonObject,HashMap<Integer, JSONObject> clothMap) {

		// A missing "clothtypes" array or a non-object element throws JSONException, and the
		// method then returns only the entries parsed before it.
		ArrayList<ClothType> tmp = new ArrayList<ClothType>(12);
		try {
			JSONArray ja = jsonObject.getJSONArray("clothtypes");
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				JSONObject json = ja.getJSONObject(i);
				ClothType ct = new ClothType();
				
				ct.issupportpickup = json.optInt("issupportpickup", 1);
				ct.dday = json.optInt("dday", 2);
				ct.unitremark = json.optString("unitremark", "");
				ct.unit = json.optString("unit", "");

				// 来店自取
				ct.pickupstore_price = json.optDouble("pickupstore_price", 0);
				ct.pickupstore_unitremark = json.optString("pickupstore_unitremark", "");

				ct.clothnotice = json.optString("cloth_notice", "");
				ct.clothid = json.optString("clothid", "");
				ct.clothremark = json.optString("clothremark", "");
				ct.clothname = json.optString("clothname", "");
				ct.wash_price = json.optDouble("wash_price", 0);
				ct.imgurl = json.optString("imgurl", "");
				ct.wash_discount_price = json.optDouble("wash_discount_price", 0);
				// clothid must parse as an integer to serve as the map key; a later element with
				// the same id replaces the earlier mapping.
				clothMap.put(new Integer(ct.clothid), json);
				ct.number = json.optInt("number");
				ct.lowerlomit = json.optInt("lowerlomit");
				// Unlike the field default of 1, a missing upperlimit becomes 0 here.
				ct.upperlimit = json.optInt("upperlimit");
				// The working count starts equal to the server's number, e.g. 3 items gives
				// tmpCount 3.
				ct.tmpCount = ct.number;
				// Keeps the element's JSON text so the full source travels with the object.
				ct.srcJson = json.toString();
				tmp.add(ct);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	
	/**
	 * Uses the same field mapping as parserJson, and any exception returns the partly filled
	 * object instead of null.
	 */
	public static ClothType parserClothTypeJson(JSONObject json) {
		ClothType ct = new ClothType();
		try {

			ct.issupportpickup = json.optInt("issupportpickup", 1);
			ct.dday = json.optInt("dday", 2);
			ct.unitremark = json.optString("unitremark", "");
			ct.unit = json.optString("unit", "");

			// 来店自取
			ct.pickupstore_price = json.optDouble("pickupstore_price", 0);
			ct.pickupstore_unitremark = json.optString("pickupstore_unitremark", "");

			ct.clothnotice = json.optString("cloth_notice", "");
			ct.clothid = json.optString("clothid", "");
			ct.clothremark = json.optString("clothremark", "");
			ct.clothname = json.optString("clothname", "");
			ct.wash_price = json.optDouble("wash_price", 0);
			ct.imgurl = json.optString("imgurl", "");
			ct.wash_discount_price = json.optDouble("wash_discount_price", 0);

			ct.number = json.optInt("number");
			ct.lowerlomit = json.optInt("lowerlomit");
			ct.upperlimit = json.optInt("upperlimit");
			ct.tmpCount = ct.number;
			ct.srcJson = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ct;
	}

}
