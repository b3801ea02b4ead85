/*
 * Keeps one shared, lazily created holder of the current pickup-store list and its flags. The
 * static parser and parserPickupstoreObj turn JSON into SelfNewPickupAddress objects without
 * touching the holder; callers then pass the list to addAll, which replaces the held contents.
 * reset returns every flag, the notice and the list to their empty state.
 */
package com.h.app.ui.widget.picker;

import com.h.app.model.SArea;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfNewPickupAddresses {

	/**
	 * getData returns this list itself, so changes made through it change the held data.
	 */
	public ArrayList<SelfNewPickupAddress> pkAddresses = new ArrayList<SelfNewPickupAddress>(12);

	private static SelfNewPickupAddresses instance;

	private boolean isExistSelfPickup = false;

	private boolean isSubSelfPickup = false;

	private String ntSubClothName = "";

	public String getNtSubClothName() {
		return ntSubClothName;
	}

	public void setNtSubClothName(String ntSubClothName) {
		this.ntSubClothName = ntSubClothName;
	}

	public boolean isSubSelfPickup() {
		return isSubSelfPickup;
	}

	public void setSubSelfPickup(boolean isSubSelfPickup) {
		this.isSubSelfPickup = isSubSelfPickup;
	}

	private String pickupstorenotice = "";

	private SelfNewPickupAddresses() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static SelfNewPickupAddresses getInstantce() {
		if (instance == null) {
			instance = new SelfNewPickupAddresses();
		}
		return instance;
	}

	public void clear() {
		pkAddresses.clear();
	}

	public boolean isExistSelfPickup() {
		return isExistSelfPickup;
	}

	/**
	 * Replaces, not appends: the old entries are cleared first.
	 */
	public void addAll(ArrayList<SelfNewPickupAddress> data) {
		clear();
		pkAddresses.addAll(data);
	}

	public ArrayList<SelfNewPickupAddress> getData() {
		return pkAddresses;
	}

	/**
	 * Reads the "data" array; a missing array gives an empty list, and entries that are not
	 * objects are skipped. optString gives "" and optInt gives 0 for missing keys.
	 */
	public static ArrayList<SelfNewPickupAddress> parser(JSONObject response) {
		ArrayList<SelfNewPickupAddress> tmp = new ArrayList<SelfNewPickupAddress>(12);

		JSONArray jarray = response.optJSONArray("data");

		if (jarray != null) {
			int len = jarray.length();
			for (int index = 0; index < len; index++) {
				JSONObject json = jarray.optJSONObject(index);
				if (json != null) {
					SelfNewPickupAddress spa = new SelfNewPickupAddress();
					spa.distance = json.optString("distance");
					spa.address = json.optString("address");
					spa.time = json.optString("time");
					spa.tel = json.optString("tel");
					spa.pickupstoreid = json.optInt("pickupstoreid");
					spa.name = json.optString("name");
					spa.remark = json.optString("remark");
					spa.otherCity = json.optString("other_city");

					// Every parsed store gets an area of type 1; the id, name and range link are
					// filled only when a "city" object is present.
					spa.aa = new SArea();
					spa.aa.type = 1;
					spa.openDispatch = json.optString("open_dispatch");
					spa.openDispatchRemark = json.optString("open_dispatch_remark");
					spa.openDispatchUrl = json.optString("open_dispatch_url");
					spa.datelist = json.optString("datelist");
					spa.dispatch_fee = json.optString("dispatch_fee");
					spa.dispatch_remark = json.optString("dispatch_remark");
					spa.dispatch_fee_remark = json.optString("dispatch_fee_remark");
					spa.default_reachhome = json.optString("default_reachhome");
					spa.dispatch_range = json.optString("dispatch_range");

					JSONObject city = json.optJSONObject("city");
					if (city != null) {
						spa.aa.areaid = city.optInt("id");
						spa.aa.islocation = city.optInt("islocation");
						spa.aa.areaName = city.optString("city");
						spa.aa.showcity = city.optString("showcity");
						spa.aa.url = city.optString("range_url");
					}

					tmp.add(spa);
				}
			}
			return tmp;
		}
		return tmp;
	}

	/**
	 * Reads one store object with the same keys as parser, but fills no area or other-city fields,
	 * so aa and otherCity remain null.
	 */
	public static SelfNewPickupAddress parserPickupstoreObj(JSONObject pickupstoreObj) {
		SelfNewPickupAddress spa = new SelfNewPickupAddress();
		spa.distance = pickupstoreObj.optString("distance");
		spa.address = pickupstoreObj.optString("address");
		spa.time = pickupstoreObj.optString("time");
		spa.tel = pickupstoreObj.optString("tel");
		spa.pickupstoreid = pickupstoreObj.optInt("pickupstoreid");
		spa.name = pickupstoreObj.optString("name");
		spa.remark = pickupstoreObj.optString("remark");

		spa.openDispatch = pickupstoreObj.optString("open_dispatch");
		spa.openDispatchRemark = pickupstoreObj.optString("open_dispatch_remark");
		spa.openDispatchUrl = pickupstoreObj.optString("open_dispatch_url");
		spa.default_reachhome = pickupstoreObj.optString("default_reachhome");

		spa.datelist = pickupstoreObj.optString("datelist");
		spa.dispatch_fee = pickupstoreObj.optString("dispatch_fee");
		spa.dispatch_remark = pickupstoreObj.optString("dispatch_remark");
		spa.dispatch_fee_remark = pickupstoreObj.optString("dispatch_fee_remark");
		spa.dispatch_range = pickupstoreObj.optString("dispatch_range");
		return spa;
	}

	/**
	 * Only 0 and 1 change the flag; any other value leaves it as it was.
	 */
	public void setIspickupstore(int ispickupstore) {
		if (ispickupstore == 0) {
			isExistSelfPickup = false;
		}

		if (ispickupstore == 1) {
			isExistSelfPickup = true;
		}
	}

	public String getPickupstorenotice() {
		return pickupstorenotice;
	}

	public void setPickupstorenotice(String pickupstorenotice) {
		this.pickupstorenotice = pickupstorenotice;
	}

	/**
	 * Clears the list as well as isExistSelfPickup, isSubSelfPickup and the notice; ntSubClothName
	 * is left unchanged.
	 */
	public void reset() {
		isExistSelfPickup = false;
		isSubSelfPickup = false;
		pickupstorenotice = "";
		clear();
	}

}
