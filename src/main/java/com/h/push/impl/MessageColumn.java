/*
 * Holds the names for a separate message store: a provider authority, content and MIME types,
 * permission strings, the columns of table rrkd_message, and DDL to create and drop that table.
 * Implementing BaseColumns supplies _ID ("_id"), which createTable makes the autoincrement key.
 * Because these constants and the DDL are kept side by side, a renamed column must change in both
 * places.
 */
package com.h.push.impl;

import android.net.Uri;
import android.provider.BaseColumns;

import com.h.app.base.Logger;

public class MessageColumn implements BaseColumns {
	private static final String TAG = MessageColumn.class.getSimpleName();
	public static final String MESSAGE_PROVIDER = "cn.rrkd.providers.message";
	public static final String MESSAGE_TYPE = "cn.rrkd.message";
	public static final Uri MESSAGE_URI = Uri.parse("content://"
			+ MESSAGE_PROVIDER + "/message");
	public static final String MESSAGE_ITEM_TYPE = "cn.rrkd.message.item";
	public static final String WRITE_MESSAGE = "cn.rrkd.permission.WRITE_MESSAGE";
	public static final String READ_MESSAGE = "cn.rrkd.permission.READ_MESSAGE";
	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "rrkd_message";	
	/**
	 * 消息id
	 */
	public static final String MSG_ID = "msg_id";
	/**
	 * 消息内容
	 */
	public static final String MSG_CONTENT = "content";
	/**
	 * 消息类型
	 */
	public static final String MSG_TYPE = "type";
	/**
	 * 消息接收时间
	 */
	public static final String MSG_RECEIVE_TIME = "receive_time";
	/**
	 * 消息状态
	 */
	public static final String MSG_IS_READ = "isread";
	/**
	 * 消息种类
	 */
	public static final String MSG_GID = "gid";
	/**
	 * 消息Title
	 */
	public static final String MSG_GN = "gn";
	/**
	 * 消息插入库的时间
	 */
	public static final String MSG_INSERT_DATE = "insert_date";
	/**
	 * 消息中包凾的URL
	 */
	public static final String MSG_URL = "url";
	/**
	 * 扩展字段，用来绑定某个消息体的时间
	 */
	public static final String MSG_EXPAND = "expand";
	/**
	 * 消息类型
	 */
	public static final String MSG_MB = "mb";
	/**
	 * DT
	 */
	public static final String MSG_DT = "dt";
	/**
	 * JT
	 */
	public static final String MSG_JT = "jt";
	/**
	 * Code
	 */
	public static final String MSG_CODE ="code";

	/**
	 * 创建数据表
	 */
	public static final String createTable() {
		// Creates _id, msg_id, type, content, isread, receive_time, gid, gn, mb, expand and code,
		// with type, isread and receive_time defaulting to 0; insert_date, url, dt and jt have
		// constants here but no column in this DDL.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append('(')
				.append(_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT")
				.append(',')
				.append(MSG_ID)
				.append(" LONG")
				.append(',')
				.append(MSG_TYPE)
				.append(" INTEGER DEFAULT 0")
				.append(',')
				.append(MSG_CONTENT)
				.append(" TEXT ")
				.append(',')
				.append(MSG_IS_READ)
				.append(" INTEGER DEFAULT 0")
				.append(',')
				.append(MSG_RECEIVE_TIME)
				.append(" LONG DEFAULT 0")
				.append(',').append(MSG_GID).append(" TEXT ").append(',')
				.append(MSG_GN).append(" TEXT ").append(',').append(MSG_MB)
				.append(" TEXT ").append(',').append(MSG_EXPAND)
				.append(" TEXT ").append(',').append(MSG_CODE)
				.append(" TEXT ").append(')');
		Logger.d(TAG, sb.toString());
		return sb.toString();
	}

	public static String deleteTable() {
		// IF EXISTS makes dropping an absent table a no-op, so it can run before createTable when
		// the table is rebuilt.
		return "DROP TABLE IF EXISTS " + TABLE_NAME;
	}

}
