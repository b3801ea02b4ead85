/*
 * Holds a service-type list together with freight, message and activity settings, and provides
 * static parsers that build these from JSON objects. parserJson reads the "services" array into
 * ThreeServiceType items. parserActivityParam fills an Activitypara from its three integer keys.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreeServiceTypes {
	 public static class Activitypara{
	    	public int price_limit, activity_id, price_type;
	    	
	    	public Activitypara(){
	    		super();
	    	}
	    }
	public ArrayList<ThreeServiceType> datas = new ArrayList<ThreeServiceType>(0);
	public JSONObject resultJson;
	public double freightstandard, freight;
	public String selectmsg,numberlimit;

	public Activitypara activitypara;
	
	/**
	 * Keys that are missing or not numeric come back as 0 through optInt.
	 */
	public static Activitypara parserActivityParam(JSONObject j) {
		Activitypara ap = new Activitypara();
		ap.price_limit = j.optInt("price_limit");
		ap.activity_id = j.optInt("activity_id");
		int price_type = j.optInt("price_type");
		
		ap.price_type = price_type;
		return ap;
	}

	public static ArrayList<ThreeServiceType> parserJson(JSONObject jobj) {
		ArrayList<ThreeServiceType> tmp = new ArrayList<ThreeServiceType>(12);
		JSONObject j;
		// With no "services" array the method returns an empty list rather than null.
		JSONArray ja = jobj.optJSONArray("services");
		int len;
		if (ja != null) {
			len = ja.length();
			for (int i = 0; i < len; i++) {
				j = ja.optJSONObject(i);
					// Entries that are not objects are skipped without an error.
					if (j != null) {
						ThreeServiceType tst = new ThreeServiceType();
						tst.number = j.optInt("number");
						tst.lowerlomit = j.optInt("lowerlomit");
						// A missing key gives 0 here, replacing the default of 1 from the
						// constructor.
						tst.upperlimit = j.optInt("upperlimit");
						// The working count starts equal to the server quantity.
						tst.tmpCount = tst.number;
						// optDouble yields NaN, not 0, when "price" is absent.
						tst.price = j.optDouble("price");
						tst.typeid = j.optInt("typeid");
						tst.typename = j.optString("typename");
						tst.typeremark = j.optString("typeremark");
						tst.priceremark = j.optString("priceremark");
						tmp.add(tst);
					}

			}
			return tmp;
		}

		return tmp;
	}

}
