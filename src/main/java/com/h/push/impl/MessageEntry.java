/*
 * Holds one push message and converts it between three forms: a JSON params object from the push
 * channel, a ContentValues row for insertion, and a Cursor row read back. parseFromJSONObject
 * fills fields from the top-level JSON and from the nested expand string. toContentValues writes a
 * subset of fields and stamps the current account's username. parseFromCursor reads those same
 * column names back, plus _id. compareTo orders entries newest first, and toString also writes a
 * debug log line.
 */
package com.h.push.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.h.app.base.Logger;
import com.landeno.customclient.YxhdCustomApp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEntry implements Serializable, Comparable {
	private static final long serialVersionUID = -6132842455571533615L;
	private static final String TAG = "PushMessage";
	public static final int MSG_TYPE_CHAT = 108;

	/**
	 * Row key read from the _id column by parseFromCursor; toContentValues leaves it out.
	 */
	private long id;
	private long msgId;
	private int type; // 消息类型
	private String content; // 消息内容
	private int isRead; // 是否为已读 0：未读 1：已读
	/**
	 * Stored under column code; parseFromJSONObject never sets it, so it is null for entries built
	 * from JSON.
	 */
	private String operationCode;
	/**
	 * Epoch milliseconds when set by PushMessage.parser; the only key compareTo looks at.
	 */
	private long receiverTime;
	/**
	 * Filled from JSON insert_date but neither written by toContentValues nor read by
	 * parseFromCursor.
	 */
	private String insertDate;
	/**
	 * Raw JSON text of optional fields; parseFromJSONObject also unpacks it into jt, dt, url, gid
	 * and gn.
	 */
	private String expand;

	private int relationid;

	/**
	 * toContentValues ignores this field and writes the logged-in account's username instead.
	 */
	private String mb; // 当前登录的用户名

	private int jt; // 打开方式
	private int dt; // 通知类型

	private String url;

	private long gid;
	private String gn;

	private int unreadnum; // 未读信息总数

	public int getUnreadnum() {
		return unreadnum;
	}

	public void setUnreadnum(int unreadnum) {
		this.unreadnum = unreadnum;
	}

	public String getMb() {
		return mb;
	}

	public void setMb(String mb) {
		this.mb = mb;
	}

	public int getJt() {
		return jt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setJt(int jt) {
		this.jt = jt;
	}

	public int getDt() {
		return dt;
	}

	public void setDt(int dt) {
		this.dt = dt;
	}

	public int getRelationid() {
		return relationid;
	}

	public void setRelationid(int relationid) {
		this.relationid = relationid;
	}

	public String getExpand() {
		return expand;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public String getGn() {
		return gn;
	}

	public void setGn(String gn) {
		this.gn = gn;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public long getReceiverTime() {
		return receiverTime;
	}

	public void setReceiverTime(long receiverTime) {
		this.receiverTime = receiverTime;
	}

	public void setOperationCode(String operationCode) {
		this.operationCode = operationCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getOperationCode() {
		return operationCode;
	}

	public String getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(String insertDate) {
		this.insertDate = insertDate;
	}

	/**
	 * The account lookup runs on every call, so the stored mb is whoever is logged in when the row
	 * is built. username + "" turns a null username into the text "null" rather than SQL NULL.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("type", type);
		values.put("content", content);
		values.put("isread", isRead);
		values.put("code", operationCode);
		values.put("receive_time", receiverTime);
		String username = YxhdCustomApp.getApp().getMyAccountManager().getUsername();
		values.put("mb", username + "");
		values.put("gid", gid);
		values.put("gn", gn);
		values.put("expand", expand);
		return values;
	}

	/**
	 * Expects the cursor already positioned on a row that has every column named here; it does not
	 * move the cursor.
	 */
	public static MessageEntry parseFromCursor(Cursor c) {
		MessageEntry msg = new MessageEntry();
		msg.setId(c.getLong(c.getColumnIndex("_id")));
		msg.setMsgId(c.getLong(c.getColumnIndex("msg_id")));
		msg.setType(c.getInt(c.getColumnIndex("type")));
		msg.setContent(c.getString(c.getColumnIndex("content")));
		msg.setIsRead(c.getInt(c.getColumnIndex("isread")));
		msg.setOperationCode(c.getString(c.getColumnIndex("code")));
		msg.setReceiverTime(c.getLong(c.getColumnIndex("receive_time")));
		msg.setGid(c.getLong(c.getColumnIndex("gid")));
		msg.setGn(c.getString(c.getColumnIndex("gn")));
		msg.setMb(c.getString(c.getColumnIndex("mb")));
		msg.setExpand(c.getString(c.getColumnIndex("expand")));

		return msg;
	}

	@Override
	public String toString() {
		// Joins id, msgId, content, isRead, code, type and receive time into one line.
		StringBuffer b = new StringBuffer();
		b.append("ID:" + id).append(",msgId:" + msgId).append(",content:" + content).append(",isRead:" + isRead)
				.append(",operationcode" + ":" + operationCode).append(",type:" + type)
				.append(",receivertime:" + receiverTime);
		// Each toString call, including implicit ones in string concatenation, also emits this
		// debug log line.
		Logger.d(TAG, b.toString());
		return b.toString();
	}

	/**
	 * If expand is absent or empty, new JSONObject("") throws and the exception is printed. jt,
	 * dt, url, gid, gn and mb then keep Java defaults (0, 0, null, 0, null, null), not the optX
	 * defaults. Example: expand {"gid":7} gives gid 7, jt 0, dt 1, url "", gn "0" and mb set to
	 * the current username.
	 */
	public static MessageEntry parseFromJSONObject(JSONObject params) {
		MessageEntry msg = new MessageEntry();

		msg.setContent(params.optString("content", ""));
		msg.setInsertDate(params.optString("insert_date", ""));
		msg.setMsgId(params.optLong("msg_id", 0));
		msg.setExpand(params.optString("expand", ""));
		try {
			JSONObject expand = new JSONObject(params.optString("expand", "")); // 其他可选字段
			msg.setJt(expand.optInt("jt", 0)); // int
			msg.setDt(expand.optInt("dt", 1)); // int
			msg.setUrl(expand.optString("url", "")); // string url地址

			msg.setGid(expand.optLong("gid", 0));
			msg.setGn(expand.optString("gn", "0"));

			String username = YxhdCustomApp.getApp().getMyAccountManager().getUsername();
			msg.setMb(username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// isRead is forced to 0 on every path, including when expand failed to parse.
		msg.setIsRead(0);
		return msg;
	}

	/**
	 * Sorts by receiverTime descending: 2000 against 1000 returns -1, so the newer entry sorts
	 * first. Comparing instead of subtracting avoids long overflow flipping the sign. A
	 * non-MessageEntry argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		MessageEntry mE = (MessageEntry) another;
		if (receiverTime > mE.receiverTime) {
			return -1;
		} else if (receiverTime < mE.receiverTime) {
			return 1;
		}
		return 0;
	}
}
