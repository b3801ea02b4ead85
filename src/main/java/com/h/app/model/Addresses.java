/*
 * Holds a paged list of address entries and tracks paging state in the inherited currentPageIndex,
 * pageCount and currentStat fields. addList treats page 1 or lower as a refresh: it clears
 * everything, then appends the page. Other pages are appended as load-more. parseJson turns a JSON
 * array into AddressEntry objects for these methods.
 */
package com.h.app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址列表实体类
 */
public class Addresses extends BaseEntities {

	protected ArrayList<AddressEntry> entityList = new ArrayList<AddressEntry>(10);
	
	/**
	 * 添加一页数据
	 * @param entities
	 * @param pageCount
	 * @param currentPageIndex
	 */
	public void addList(ArrayList<AddressEntry> entities, int pageCount, int currentPageIndex) {
		// For example, page 1 clears and refills the list, page 2 appends, and -1 also counts as a
		// refresh and clears first.
		int stat = ADDED_BY_LOADMORE ;
		if (currentPageIndex <= 1) {
			stat = ADDED_BY_REFRESH;
		}
		
		switch (stat) {
		case ADDED_BY_REFRESH:
			clearAllData();
			// 刷新时清空后继续添加本页数据
		default:
			addListByPage(entities, pageCount, currentPageIndex);
			break;
		}
	}

	
	protected void addListByPage(ArrayList<AddressEntry> entities, int pageCount,
			int currentPageIndex) {
		entityList.addAll(entities);
		// -1 means "next page": after a refresh has reset the index to 0, it becomes 1.
		if (currentPageIndex == -1) {
			this.currentPageIndex ++;
		} else {
			this.currentPageIndex = currentPageIndex;
		}
		
		this.pageCount = pageCount;
		// With pageCount 3, page 3 gives FULL and page 2 gives MORE; pageCount 0 then overrides
		// either result with EMPTY.
		if (pageCount == currentPageIndex) {
			currentStat = CURRENT_STAT_FULL;
		} else if (pageCount > currentPageIndex) {
			currentStat = CURRENT_STAT_MORE;
		}
		
		if (pageCount == 0) {
			currentStat = CURRENT_STAT_EMPTY;
		}

		System.out.println("======currentStat = " + currentStat);
		System.out.println("======pageCount = " + pageCount);
		System.out.println("======currentPageIndex = " + currentPageIndex);
		
	}
	
	public ArrayList<AddressEntry> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<AddressEntry> expresserFriends) {
		// Replaces the list reference without touching the paging fields.
		this.entityList = expresserFriends;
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
	 * 解析地址列表jsonArray
	 * @param json
	 * @return
	 */
	
	public static ArrayList<AddressEntry> parseJson(JSONArray json){
		ArrayList<AddressEntry> tmp = new ArrayList<AddressEntry>(12);
		AddressEntry ae = null;
		int len = json.length();
		for (int i = 0; i < len; i++) {
			try {
				// A non-object element throws, is caught, and is skipped, so the result can be
				// shorter than the input; missing keys default to 0 or "".
				JSONObject js = json.getJSONObject(i);
				ae = new AddressEntry();
				ae.setAddressid(js.optInt("addressid"));
				ae.setName(js.optString("name", ""));
				ae.setCity(js.optString("city", ""));
				ae.setArea(js.optString("area", ""));
				ae.setAddress(js.optString("address", ""));
				ae.setIsDefalut(js.optInt("isdefault", 0));
				ae.setMobile(js.optString("mobile", ""));
				tmp.add(ae);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return tmp;
	}
	
}
