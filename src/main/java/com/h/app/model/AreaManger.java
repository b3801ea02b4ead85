/*
 * Keeps one lazily created list of city areas parsed from a server response. init replaces the
 * contents with every object in the "citys" array, and each entry is marked type 1. A missing
 * array or non-object elements leave those entries out. getData returns the live list itself.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaManger {

	private ArrayList<SArea> all = new ArrayList<SArea>(12);

	private static AreaManger instance;

	private AreaManger() {
	}

	public static AreaManger getInsance() {
		if (instance == null) {
			instance = new AreaManger();
		}
		return instance;
	}

	public void init(JSONObject retData) {
		// Cleared even when "citys" is missing, so a bad response leaves the list empty.
		all.clear();
		ArrayList<SArea> tmp = new ArrayList<SArea>(12);
		JSONObject json = null;
		// 所有区域 type 1
		JSONArray jarray = retData.optJSONArray("citys");
		if(jarray != null){
			int len = jarray.length();
			for (int i = 0; i < len; i++) {
				json = jarray.optJSONObject(i);
				if(json != null){
					SArea aa = new SArea();
					aa.type = 1;
					aa.areaid = json.optInt("id");
					aa.islocation = json.optInt("islocation");
					aa.areaName = json.optString("city");
					aa.showcity = json.optString("showcity");
					aa.url = json.optString("range_url");
					tmp.add(aa);
				}
			}
		}
		all.addAll(tmp);
	}
	
	public ArrayList<SArea> getData() {
		return all;
	}
	
}
