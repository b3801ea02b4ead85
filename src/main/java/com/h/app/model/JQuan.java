/*
 * Plain serializable record for one coupon entry, filled through setters, mostly by
 * JQuans.parseJson. Amounts are doubles, while the coupon type, state and city id are ints. Dates,
 * times and remarks stay as the strings the server sent. toString builds a one-line dump of most
 * fields for logging, and the selection flag is kept apart from the server data.
 */
package com.h.app.model;

import java.io.Serializable;

public class JQuan implements Serializable{

	/**
	 * Stored as an int. When the key is missing, JQuans.parseJson sets it to 0.
	 */
	private int coupon_type;
	private String name;
	/**有效期*/
	private String exp_date;
	
	private String activity_id;
	private String begin_time;
	private String get_time;
	
	private String city_name;
	private String area_remark;
	private String use_remark;
	
	private String user_type;
	
	private String invitation_state;
	
	/**
	 * Text form of the same coupon_amt value that is also parsed into the double field. The
	 * server's formatting is kept here.
	 */
	private String coupon_amt_str;
	private String coupon_id;
	
	private String end_time;
	
	private String state_remark;
	
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * Starts false and is never read from JSON. toString leaves it out.
	 */
	private boolean isCheck = false;
	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getState_remark() {
		return state_remark;
	}

	public void setState_remark(String state_remark) {
		this.state_remark = state_remark;
	}

	public String getGet_time() {
		return get_time;
	}

	public String getCoupon_amt_str() {
		return coupon_amt_str;
	}

	public void setCoupon_amt_str(String coupon_amt_str) {
		this.coupon_amt_str = coupon_amt_str;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getInvitation_state() {
		return invitation_state;
	}

	public void setInvitation_state(String invitation_state) {
		this.invitation_state = invitation_state;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	/**
	 * Returns 0 when parseJson found no state key.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public int getCoupon_type() {
		return coupon_type;
	}

	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}

	/**
	 * When the key is missing, parseJson stores NaN here, not 0.
	 */
	public double getCoupon_amt() {
		return coupon_amt;
	}

	public void setCoupon_amt(double coupon_amt) {
		this.coupon_amt = coupon_amt;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getCanuse_amt() {
		return canuse_amt;
	}

	public void setCanuse_amt(double canuse_amt) {
		this.canuse_amt = canuse_amt;
	}

	public double getMiniuse_amt() {
		return miniuse_amt;
	}

	public void setMiniuse_amt(double miniuse_amt) {
		this.miniuse_amt = miniuse_amt;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	

	public String getUse_remark() {
		return use_remark;
	}

	public void setUse_remark(String use_remark) {
		this.use_remark = use_remark;
	}

	public String getArea_remark() {
		return area_remark;
	}

	public void setArea_remark(String area_remark) {
		this.area_remark = area_remark;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Declared after the accessors; Java field order here has no effect on behaviour.
	 */
	private String code;
	private double coupon_amt;
	/**可用金額*/
	private double canuse_amt;
	
	/**狀態*/
	private int state;
	/**最小使用額*/
	private double miniuse_amt;
	/**
	 * Parsed with optDouble, so it holds NaN if the server left it out.
	 */
	private double inspire_amt;
	
	private int city_id;
	
	private String jumpUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExp_date() {
		return exp_date;
	}

	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}

	public double getInspire_amt() {
		return inspire_amt;
	}

	public void setInspire_amt(double inspire_amt) {
		this.inspire_amt = inspire_amt;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	
	/**
	 * Fixed so that serialized copies stay compatible while the field set is unchanged.
	 */
	private static final long serialVersionUID = 3945137025683145549L;

	/**
	 * Each label is followed directly by its value with no separator, so name "A" prints as "
	 * nameA". coupon_amt_str and isCheck are not printed.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" name").append(name);
		sb.append(" , city_name").append(city_name);
		sb.append(" , state_remark").append(state_remark);
		sb.append(" , get_time").append(get_time);
		sb.append(" , begin_time").append(begin_time);
		sb.append(" , end_time").append(end_time);
		sb.append(" , activity_id").append(activity_id);
		sb.append(" , user_type").append(user_type);
		sb.append(" , invitation_state").append(invitation_state);
		sb.append(" , coupon_id").append(coupon_id);
		sb.append(" , state").append(state);
		sb.append(" , coupon_type").append(coupon_type);
		sb.append(" , coupon_amt").append(coupon_amt);
		sb.append(" , code").append(code);
		sb.append(" , canuse_amt").append(canuse_amt);
		sb.append(" , miniuse_amt").append(miniuse_amt);
		sb.append(" , city_id").append(city_id);
		sb.append(" , use_remark").append(use_remark);
		sb.append(" , area_remark").append(area_remark);
		sb.append(" , exp_date").append(exp_date);
		sb.append(" , inspire_amt").append(inspire_amt);
		sb.append(" , jumpUrl").append(jumpUrl);
		
		return sb.toString();
	}
}
