/*
 * Serializable record for one account entry: its record type, date, amount, remark and a jump URL.
 * The amount is kept as a string. Jikas fills these fields from two different JSON layouts.
 */
package com.h.app.model;

import java.io.Serializable;

public class Jika implements Serializable{

	/**記錄類型*/
	private int recordtype;	
	/**日期*/
	private String date;
	
	private String jumpUrl;
	
	/**金額*/
	private String amt;
	
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public int getRecordtype() {
		return recordtype;
	}
	public void setRecordtype(int recordtype) {
		this.recordtype = recordtype;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	/**備註*/
	private String remark;
	
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	private static final long serialVersionUID = -4855662303394375436L;

	/**
	 * Labels and values are joined with no separator between fields. jumpUrl is not printed.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("remark : ").append(remark);
		sb.append("amt : ").append(amt);
		sb.append("date : ").append(date);
		sb.append("recordtype : ").append(recordtype);
		return sb.toString();
	}
}
