/*
 * Parses one raw push payload string into a message type and a MessageEntry. parser reads method
 * as the integer type. It takes the entry from params, or from _params when params is absent or
 * null. It then stamps the entry with that type, unread state and the current time.
 */
package com.h.push.impl;

import com.h.app.base.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

	private static final String TAG = "PushMessage";

	public final static int MSG_TYPE_CHAT = 4;

	private int msgType; // 消息推送种类 0:心跳 1：问答 2:抢楼 3:有天气 4:聊天 6:送礼
	private MessageEntry mMsg;

	/**
	 * Returns null on JSONException, and when method is missing or not a decimal integer, as
	 * Integer.valueOf needs.
	 */
	public static PushMessage parser(String buffer) {
		PushMessage pMsg = null;
		try {
			pMsg = new PushMessage();
			JSONObject ob = new JSONObject(buffer);
			String method = "";
			if (!ob.isNull("method")) {
				method = ob.getString("method").toLowerCase();
			}
			// "4" gives type 4; an absent or empty method throws NumberFormatException, and parser
			// returns null.
			pMsg.setMsgType(Integer.valueOf(method));

			JSONObject params = null;
			if (ob.isNull("params")) { // 拉取
				Logger.i(TAG, "pull ------------- " + buffer);

				// getJSONObject throws when _params is also missing, which likewise makes parser
				// return null.
				params = ob.getJSONObject("_params"); // 这里是一个json串
			} else {
				Logger.i(TAG, "push------------- " + buffer);
				params = ob.getJSONObject("params"); // 这里是一个json串
			}

			if (params != null) {
				MessageEntry me = MessageEntry.parseFromJSONObject(params);
				me.setType(pMsg.getMsgType());
				me.setIsRead(0);
				// Receive time is the device clock at parse time, not any time from the payload.
				me.setReceiverTime(new Date().getTime());
				pMsg.setMsg(me);
			}
		} catch (JSONException | NumberFormatException e) {
			pMsg = null;
			e.printStackTrace();
		}
		return pMsg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public MessageEntry getMsg() {
		return mMsg;
	}

	public void setMsg(MessageEntry msg) {
		mMsg = msg;
	}

}
