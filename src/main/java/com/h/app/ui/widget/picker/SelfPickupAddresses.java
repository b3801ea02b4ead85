/*
 * Keeps one shared, lazily created holder of order-area cities and a pickup-store flag. The static
 * parser builds a list from JSON; addAll replaces the held list with it and reset empties
 * everything.
 */
package com.h.app.ui.widget.picker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfPickupAddresses {
	private ArrayList<SelfPickupAddress> pkAddresses = new ArrayList<SelfPickupAddress>(12);
	private static SelfPickupAddresses instance;

	private boolean isExistSelfPickup = false;

	private SelfPickupAddresses() {

	}

	public ArrayList<SelfPickupAddress> getPkAddresses() {
		return pkAddresses;
	}

	public static SelfPickupAddresses getInstantce() {
		if (instance == null) {
			instance = new SelfPickupAddresses();
		}
		return instance;
	}

	public void clear() {
		pkAddresses.clear();
	}

	public boolean isExistSelfPickup() {
		return isExistSelfPickup;
	}

	public void addAll(ArrayList<SelfPickupAddress> data) {
		clear();
		pkAddresses.addAll(data);
	}

	/**
	 * Reads the "orderarea" array: each object gives a city and its "area" array of names. A
	 * missing array gives an empty list; an area entry that is not a string makes the cast throw
	 * ClassCastException.
	 */
	public static ArrayList<SelfPickupAddress> parser(JSONObject response) {
		ArrayList<SelfPickupAddress> tmp = new ArrayList<SelfPickupAddress>(12);

		JSONArray jarray = response.optJSONArray("orderarea");

		if (jarray != null) {
			int len = jarray.length();
			for (int index = 0; index < len; index++) {
				JSONObject json = jarray.optJSONObject(index);
				if (json != null) {
					SelfPickupAddress spa = new SelfPickupAddress();
					spa.city = json.optString("city");
					JSONArray arreaJson = json.optJSONArray("area");
					if (arreaJson != null) {
						int areaLen = arreaJson.length();
						for (int i = 0; i < areaLen; i++) {
							String jarea = (String) arreaJson.opt(i);
							if (jarea != null) {
								SelfPickupAddress.Area area = new SelfPickupAddress.Area();
								area.aresName = jarea;
								spa.areas.add(area);
							}
						}

					}
					tmp.add(spa);
				}
			}
			return tmp;
		}
		return tmp;
	}

	/**
	 * Only 0 and 1 change the flag; other values leave it unchanged.
	 */
	public void setIspickupstore(int ispickupstore) {
		if (ispickupstore == 0) {
			isExistSelfPickup = false;
		}

		if (ispickupstore == 1) {
			isExistSelfPickup = true;
		}
	}

	public void reset() {
		isExistSelfPickup = false;
		clear();
	}

}
