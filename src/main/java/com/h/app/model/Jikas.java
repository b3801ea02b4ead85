/*
 * Holds a paged list of Jika entries decoded from JSON and tracks paging state inherited from
 * BaseEntities. Two parsers turn one JSON array page into Jika objects. addList clears the data
 * for a first page and appends later ones. entityList, pageCount, currentPageIndex and currentStat
 * are updated together.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jikas extends BaseEntities {

	protected ArrayList<Jika> entityList = new ArrayList<Jika>(12);
	private String type;
	private int typeInt;
	
	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	public void addList(ArrayList<Jika> templist, int pageCount,
			int currentPageIndex) {
		// For example, addList(list, 2, 1) is treated as a refresh: it clears, appends, stores
		// index 1 and marks more pages.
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
	
	protected void addListByPage(ArrayList<Jika> alp, int pageCount,
			int currentPageIndex) {
		entityList.addAll(alp);
		// -1 increments the stored index. The status checks use the argument. A non-zero pageCount
		// below the index keeps the previous status.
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
		// Runs last, so zero pages always means empty.
		if (pageCount == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}
	
	/**
	 * Returns the live list.
	 */
	public ArrayList<Jika> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<Jika> entityList) {
		this.entityList = entityList;
	}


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
	 * Elements that are not objects are logged and skipped. A missing recordtype becomes 1, and
	 * missing text becomes an empty string.
	 */
	public static ArrayList<Jika> parseJson(JSONArray json) {
		ArrayList<Jika> orderlist = new ArrayList<Jika>(12);
		int jsonLength = json.length();
		for (int i = 0; i < jsonLength; i++) {
			try {
				JSONObject js = json.getJSONObject(i);
				Jika tp = new Jika();

				tp.setDate(js.optString("date"));
				tp.setRemark( js.optString("remark"));
				tp.setRecordtype(js.optInt("recordtype", 1));
				tp.setAmt(js.optString("amt"));
				orderlist.add(tp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderlist;
	}
	
	/**
	 * Same as parseJson, except that the date comes from exp_date and the remark from use_remark.
	 */
	public static ArrayList<Jika> parseHskpCardJson(JSONArray json) {
		ArrayList<Jika> orderlist = new ArrayList<Jika>(12);
		int jsonLength = json.length();
		for (int i = 0; i < jsonLength; i++) {
			try {
				JSONObject js = json.getJSONObject(i);
				Jika tp = new Jika();

				tp.setDate(js.optString("exp_date"));
				tp.setRemark( js.optString("use_remark"));
				tp.setRecordtype(js.optInt("recordtype", 1));
				tp.setAmt(js.optString("amt"));
				orderlist.add(tp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderlist;
	}
}
