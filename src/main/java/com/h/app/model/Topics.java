/*
 * Holds one paged list of topics and converts a JSON array into Topic objects, tagging each with
 * the list type passed in. Paging works like the score list: addList chooses between refresh and
 * append, and addListByPage updates the inherited index, page count and status. parseJson also
 * copies image arrays and builds one reply entry per topic.
 */
package com.h.app.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Topics extends BaseEntities {
	private String type;
	protected ArrayList<Topic> entityList = new ArrayList<Topic>(12);

	private int typeInt;

	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	public void addList(ArrayList<Topic> collection, int page_count,
			int cPage_index) {
		// Page index 1 or lower (including -1) clears the list first; higher indexes append to the
		// loaded pages.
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

	protected void addListByPage(ArrayList<Topic> collection, int page_count,
			int cPage_index) {
		entityList.addAll(collection);
		// -1 stands for an unknown page number, so the index is simply incremented.
		if (cPage_index == -1)
			currentPageIndex++;
		else
			currentPageIndex = cPage_index;
		pageCount = page_count;
		// For example, page_count 5 with index 5 gives FULL and index 4 gives MORE; an index above
		// the count leaves the status unchanged.
		if (page_count == cPage_index)
			currentStat = CURRENT_STAT_FULL;
		else if (page_count > cPage_index)
			currentStat = CURRENT_STAT_MORE;

		// Checked last so that a zero page count always ends as EMPTY, whatever the comparison
		// above set.
		if (page_count == 0)
			currentStat = CURRENT_STAT_EMPTY;
	}

	public ArrayList<Topic> getEntity() {
		return entityList;
	}

	public void setEntity(ArrayList<Topic> entityList) {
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

	public static ArrayList<Topic> parseJson(JSONArray jArray, String passType) {
		ArrayList<Topic> list = new ArrayList<Topic>(12);
		
		int len = jArray.length();
		for (int i = 0; i < len; i++) {
			// A non-object entry throws, is printed and is skipped, so the result may hold fewer
			// topics than the array.
			try {
				JSONObject js = jArray.getJSONObject(i);
				Topic tp = new Topic();
				tp.setContent(js.optString("content"));
				// The key is case-sensitive, so "Img" is read exactly as written; a missing key
				// gives an empty string.
				tp.setImg(js.optString("Img",""));
				tp.setInsertdate(js.optString("insertdate"));
				tp.setNick(js.optString("nick"));
				tp.setReplycount(js.optInt("replycount"));
				tp.setShowdate(js.optString("showdate"));
				tp.setTitle(js.optString("title"));
				tp.setTopicid(js.optInt("topicid"));
				tp.setTopictype(js.optInt("topictype"));
				tp.setUrl(js.optString("url"));
				
				tp.setReply(js.optString("reply"));
				tp.setScore(js.optInt("score"));
				// Every topic from one call gets the same passType, so the caller decides which
				// list the topics belong to.
				tp.setListType(passType);
				
				JSONArray images = js.optJSONArray("imgs");
				if(images != null){
					// The whole "imgs" array is kept as its JSON text, not split into separate
					// URLs.
					tp.setImages(images.toString());
				}
				JSONArray replayImages = js.optJSONArray("replyimgs");
				if(replayImages != null){
					// Only non-empty "img" values from object entries are added. Other entries in
					// "replyimgs" are ignored.
					for	(int ri=0;ri<replayImages.length();ri++){
						JSONObject repImg = replayImages.optJSONObject(ri);
						if(repImg != null){
							String img = repImg.optString("img");
							if(!TextUtils.isEmpty(img)){
								tp.getReplyImages().add(img);
							}
						}
					}
					
				}
				tp.setAddress(js.optString("address"));
				// Exactly one Reply is appended per topic, even when "reply" is absent, in which
				// case its content is an empty string.
				Topic.Reply ry = new Topic.Reply();
				ry.setContent(js.optString("reply",""));
				
				tp.getReplies().add(ry);
				
				list.add(tp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
