/*
 * Holds a paged list of JQuan coupons decoded from a JSON array and tracks paging state inherited
 * from BaseEntities. parseJson maps each JSON object to a JQuan through its setters. addList
 * clears the data for a first page and appends later pages. entityList, pageCount,
 * currentPageIndex and currentStat change together on each call.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JQuans extends BaseEntities {
	
	protected ArrayList<JQuan> entityList = new ArrayList<JQuan>(12);
	private String type;
	private int typeInt;
	
	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	public void addList(ArrayList<JQuan> templist, int pageCount,
			int currentPageIndex) {
		// Index 1 or lower means refresh. For example, addList(list, 4, 2) appends to the existing
		// data, stores index 2 and marks more pages because 4 > 2.
		int stat = (currentPageIndex > 1) ? ADDED_BY_LOADMORE : ADDED_BY_REFRESH;
		switch (stat) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:

			break;
		}
		addListByPage(templist, pageCount, currentPageIndex);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	protected void addListByPage(ArrayList<JQuan> alp, int pageCount,
			int currentPageIndex) {
		entityList.addAll(alp);
		// -1 increments the stored index instead of setting it. The comparisons below still use
		// the argument. A non-zero pageCount smaller than the index leaves the old status.
		if (currentPageIndex == -1)
			this.currentPageIndex++;
		else
			this.currentPageIndex = currentPageIndex;
		this.pageCount = pageCount;

		// 11980: all pages loaded, 11981: more pages left, 11982: no data
		if (pageCount == currentPageIndex) {
			currentStat = CURRENT_STAT_FULL;
		} else if (pageCount > currentPageIndex) {
			currentStat = CURRENT_STAT_MORE;
		}
		// Checked last, so a page count of 0 always gives the empty status.
		if (pageCount == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}
	
	/**
	 * Returns the held list, not a copy.
	 */
	public ArrayList<JQuan> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<JQuan> entityList) {
		this.entityList = entityList;
	}


	/**
	 * Clearing the list and all paging fields together lets a refresh start from index 0.
	 */
	public void clearAllData() {
		entityList.clear();
		pageCount = 0;
		currentPageIndex = 0;
		currentStat = CURRENT_STAT_EMPTY;
	}

	public int getDataCounts() {
		return entityList.size();
	}
	
	/**
	 * A non-object element is logged and skipped. Missing numeric keys give 0 for optInt and NaN
	 * for optDouble, and missing text keys give empty strings.
	 */
	public static ArrayList<JQuan> parseJson(JSONArray json) {
		ArrayList<JQuan> orderlist = new ArrayList<JQuan>(12);
		int jsonLength = json.length();
		for (int i = 0; i < jsonLength; i++) {
			try {
				JSONObject js = json.getJSONObject(i);
				JQuan tp = new JQuan();
				
				tp.setActivity_id(js.optString("activity_id"));
				tp.setArea_remark(js.optString("area_remark"));
				tp.setBegin_time(js.optString("begin_time"));
				tp.setCanuse_amt(js.optDouble("canuse_amt"));
				
				tp.setCity_id(js.optInt("city_id"));
				tp.setCity_name(js.optString("city_name"));
				tp.setCode(js.optString("code"));
				tp.setCoupon_amt(js.optDouble("coupon_amt"));
				// The same key is read twice, once as a number above and once as text here.
				tp.setCoupon_amt_str(js.optString("coupon_amt"));
				
				tp.setCoupon_id(js.optString("coupon_id"));
				tp.setCoupon_type(js.optInt("coupon_type"));
				tp.setEnd_time(js.optString("end_time"));
				tp.setExp_date(js.optString("exp_date"));
				
				tp.setGet_time(js.optString("get_time"));
				tp.setInspire_amt(js.optDouble("inspire_amt"));
				tp.setInvitation_state(js.optString("invitation_state"));
				tp.setMiniuse_amt( js.optDouble("miniuse_amt"));
				tp.setName(js.optString("name"));
				tp.setState(js.optInt("state"));
				tp.setState_remark(js.optString("state_remark"));
				tp.setUse_remark(js.optString("use_remark"));
				tp.setUser_type(js.optString("user_type"));
				
				tp.setJumpUrl(js.optString("jumpUrl"));
				orderlist.add(tp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderlist;
	}
	
}
