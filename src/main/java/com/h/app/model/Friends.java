/*
 * Keeps a paged list of Friend records built from a server JSON array, along with paging state
 * inherited from BaseEntities. parseJson turns one JSON page into Friend objects. addList then
 * merges that page: the first page clears the old data and later pages are appended. Each call
 * updates entityList, pageCount, currentPageIndex and currentStat together.
 */
package com.h.app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Friends extends BaseEntities {
	protected ArrayList<Friend> entityList = new ArrayList<Friend>(12);
	private String type;
	private int typeInt;
	
	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	public void addList(ArrayList<Friend> templist, int pageCount,
			int currentPageIndex) {
		// A page index of 1 or less, including 0 and -1, counts as a refresh. For example,
		// addList(list, 3, 1) clears, appends, stores index 1 and marks more pages because 3 > 1.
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
	
	protected void addListByPage(ArrayList<Friend> alp, int pageCount,
			int currentPageIndex) {
		entityList.addAll(alp);
		// With -1 the stored index is advanced rather than replaced, so after a refresh clear it
		// becomes 1. The status checks below still compare pageCount with the argument. If a
		// non-zero pageCount is smaller than it, the earlier status is kept.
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
		// This check runs last, so a zero page count always ends as empty, even when the index is
		// also 0 and matched the full case.
		if (pageCount == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}
	}
	
	/**
	 * Returns the held list itself, so changes made by a caller show up here.
	 */
	public ArrayList<Friend> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<Friend> entityList) {
		this.entityList = entityList;
	}


	/**
	 * Resets the list and paging fields together. addList relies on this to start a refresh from
	 * index 0.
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

	public static class Friend implements Serializable {
		
		public String id;
		public String time;
		public String title;
		public String stat;
		public String name;
		public String statetitle;
		public String state;
		public String getusermobile;
		public String presentamt;
		public String inspireamt;

	}

	/**
	 * An element that is not a JSON object is logged and skipped, and the loop continues. A
	 * missing key gives an empty string.
	 */
	public static ArrayList<Friend> parseJson(JSONArray json) {
		ArrayList<Friend> orderlist = new ArrayList<Friend>(12);
		int jsonLength = json.length();
		for (int i = 0; i < jsonLength; i++) {
			try {
				JSONObject js = json.getJSONObject(i);
				Friend tp = new Friend();
				tp.id = js.optString("id");
				tp.time = js.optString("time");
				tp.title = js.optString("title");
				tp.getusermobile = js.optString("getusermobile");
				tp.state = js.optString("state");
				tp.statetitle = js.optString("statetitle");
				tp.inspireamt = js.optString("inspireamt");
				tp.presentamt = js.optString("presentamt");
				orderlist.add(tp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderlist;
	}
}
