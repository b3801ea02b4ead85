/*
 * Holds one paged list of score entries and turns a JSON array into Score objects. Callers parse a
 * page with parseJson and hand it to addList, which decides whether to start over or append.
 * addListByPage then updates the paging fields inherited from BaseEntities (currentPageIndex,
 * pageCount, currentStat). clearAllData resets the list and those same fields together.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Scores extends BaseEntities{
	private String type;
	protected ArrayList<Score> entityList = new ArrayList<Score>(12);
	
	private int typeInt;

	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	public void addList(ArrayList<Score> collection, int page_count,
			int cPage_index) {
		// Page index 1 or lower (including -1) counts as a refresh and empties the list first; 2
		// and above appends to what is already loaded.
		int mode = ADDED_BY_REFRESH;
		if (cPage_index <= 1) {
			mode = ADDED_BY_REFRESH;
		} else {
			mode = ADDED_BY_LOADMORE;
		}
		switch (mode) {
		case ADDED_BY_REFRESH:
			clearAllData();
			break;
		case ADDED_BY_LOADMORE:

			break;
		}
		addListByPage(collection, page_count, cPage_index);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	protected void addListByPage(ArrayList<Score> collection, int page_count,
			int cPage_index) {
		entityList.addAll(collection);
		// -1 means the caller doesn't know the page number, so the stored index just advances by
		// one.
		if (cPage_index == -1)
			currentPageIndex++;
		else
			currentPageIndex = cPage_index;
		pageCount = page_count;
		// For example, 3 pages with index 3 gives FULL and index 2 gives MORE; if the index is
		// past the page count, the status is left as it was.
		if (page_count == cPage_index)
			currentStat = CURRENT_STAT_FULL;
		else if (page_count > cPage_index)
			currentStat = CURRENT_STAT_MORE;

		// A zero page count overrides both branches above, so an empty result always ends as
		// EMPTY.
		if (page_count == 0)
			currentStat = CURRENT_STAT_EMPTY;
	}

	public ArrayList<Score> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<Score> entityList) {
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

	public static ArrayList<Score> parseJson(JSONArray jArray) {
		ArrayList<Score> list = new ArrayList<Score>(12);
		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			// An entry that is not a JSON object throws, is logged and is skipped, so the returned
			// list can be shorter than the array. Missing keys become empty strings.
			try {
				JSONObject js = jArray.getJSONObject(i);
				Score tp = new Score();
				tp.setDate(js.optString("date"));
				tp.setRemark(js.optString("remark"));
				tp.setScore(js.optString("score"));
				list.add(tp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
