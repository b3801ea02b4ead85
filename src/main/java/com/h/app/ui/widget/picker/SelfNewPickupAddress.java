/*
 * Plain data holder for one pickup store: distance, time text, address, contact, id, home-dispatch
 * settings and an SArea city, filled by the SelfNewPickupAddresses parsers. Most strings start as
 * ""; remark, otherCity, aa and item start null.
 */
package com.h.app.ui.widget.picker;

import android.view.View;

import com.h.app.model.SArea;

public class SelfNewPickupAddress {

	public String distance = "";

	public String time = "";

	public String address = "";

	public String default_reachhome = "";

	public SArea aa;

	public String otherCity;

	public String name = "";

	public String reduce_remark = "";

	public String tel = "";

	public String remark;

	public int pickupstoreid;

	public String openDispatch = "";

	public String openDispatchRemark = "";

	public String openDispatchUrl = "";

	//是否送货到家复选默认返回结果
	public boolean isReachHome = false;

	//去件时间列表
	public String datelist = "";

	public String dispatch_fee = "";

	public String dispatch_remark = "";

	public String dispatch_fee_remark = "";

	public String dispatch_range = "";

	public String gettime = "";

	public String gettimevalue = "";

	public View item;

	/**
	 * Prints only distance, time, id, address and name.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("distance = ").append(distance).append(" , time =")
				.append(time).append(", pickupstoreid=").append(pickupstoreid)
				.append(" ,address=").append(address).append(", name = ")
				.append(name);
		return sb.toString();
	}

}
