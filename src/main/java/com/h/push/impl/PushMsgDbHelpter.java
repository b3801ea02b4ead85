/*
 * Creates the SQLite file pushmsg.db with one table, push_msg, at schema version 1. onCreate runs
 * the statement from createTable inside a transaction. onUpgrade is empty, so raising the version
 * passed to the constructor leaves an existing table unchanged.
 */
package com.h.push.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PushMsgDbHelpter extends SQLiteOpenHelper {
	private final static String TAG = "PushMsgDbHelpter";

	public static final String DB_NAME = "pushmsg.db";
	public static final String PUSH_TABLE = "push_msg";

	public static String _ID = "_id";

	public static final String MSG_ID = "msg_id";
	public static final String MSG_TYPE = "msg_type";
	public static final String MSG_BODY = "msg_body";
	public static final String MSG_STATE = "msg_state";
	public static final String MSG_INSERT_DATE = "inser_date";
	public static final String MSG_1 = "msg_1";
	public static final String MSG_2 = "msg_2";
	public static final String MSG_3 = "msg_3";
	public static final String MSG_4 = "msg_4";
	public static final String MSG_5 = "msg_5";
	public static final String MSG_6 = "msg_6";
	public static final String MSG_7 = "msg_7";

	public static final String MSG_GID = "msg_gid";
	public static final String MSG_URL = "msg_url";
	public static final String MSG_EXPAND = "msg_expand";

	public PushMsgDbHelpter(Context context) {
		// SQLiteOpenHelper calls onCreate only when the database file does not yet exist.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "PushMsgDbHelpter  database will be create");
		db.beginTransaction();
		try {
			db.execSQL(PushMsgDbHelpter.createTable());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "************" + e.getMessage());
			db.endTransaction();
		}
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Builds a single statement, for example CREATE TABLE push_msg(_id INTEGER PRIMARY KEY
	 * AUTOINCREMENT,msg_id LONG,msg_type INTEGER DEFAULT 0,...,msg_expand TEXT ). Under SQLite's
	 * type-affinity rules the LONG columns get NUMERIC affinity and msg_gid is stored as TEXT.
	 * AUTOINCREMENT keeps _id values from being reused after deletes.
	 */
	public static final String createTable() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(PUSH_TABLE).append('(').append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(',')
				.append(MSG_ID).append(" LONG").append(',').append(MSG_TYPE).append(" INTEGER DEFAULT 0").append(',')
				.append(MSG_BODY).append(" TEXT ").append(',').append(MSG_STATE).append(" INTEGER DEFAULT 0")
				.append(',').append(MSG_INSERT_DATE).append(" TEXT").append(',').append(MSG_1).append(" LONG DEFAULT 0")
				.append(',').append(MSG_2).append(" LONG DEFAULT 0").append(',').append(MSG_3)
				.append(" LONG DEFAULT 0").append(',').append(MSG_4).append(" TEXT ").append(',').append(MSG_5)
				.append(" TEXT ").append(',').append(MSG_6).append(" TEXT ").append(',').append(MSG_7).append(" TEXT ")
				.append(',').append(MSG_GID).append(" TEXT ").append(',').append(MSG_URL).append(" TEXT ").append(',')

				.append(MSG_EXPAND).append(" TEXT ").append(')');
		Log.d(TAG, builder.toString());
		return builder.toString();
	}
}
