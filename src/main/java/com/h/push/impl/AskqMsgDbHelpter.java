/*
 * Defines the aq_msg SQLite table for pushed messages: column-name constants, a DDL builder, and
 * an open helper at schema version 1 that runs the DDL when the database file is first created.
 * AskqProvider relies on these names for its table, projection map and row-id clauses, so renaming
 * a constant changes both the schema and the provider.
 */
package com.h.push.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AskqMsgDbHelpter extends SQLiteOpenHelper{
	private static final String TAG = "AskqMsgDbHelpter";
	public static final String DB_NAME = "aqmsg.db";
	public static final String AQ_TABLE = "aq_msg";
	public static String _ID = "_id";
	public static final String MSG_ID = "msg_id";
	public static final String MSG_TYPE = "msg_type";
	public static final String MSG_BODY="msg_body";
	public static final String MSG_STATE = "msg_state";
	
	public static final String MSG_INSERT_DATE = "inser_date";	//插入时间
	public static final String MSG_1="msg_1";	//拓展字段
	public static final String MSG_2="msg_2";	//拓展字段
	public static final String MSG_3="msg_3";	//拓展字段1
	public static final String MSG_4="msg_4";	//拓展字段
	public static final String MSG_5="msg_5";	//拓展字段
	public static final String MSG_6="msg_6";	//拓展字段
	public static final String MSG_7="msg_7";	//拓展字段
	public static final String MSG_FROM = "msg_from";	//消息来源
	public static final String MSG_TO = "msg_to";	//目标 群ID
	public static final String MSG_GID = "msg_gid";	//组ID
	public static final String MSG_URL = "msg_url";	//消息中包涵的URL
	public static final String MSG_EXPAND = "msg_expand";	//扩展字段，用来绑定某个消息体

	public AskqMsgDbHelpter(Context context) {
		// At version 1 the framework calls onCreate only when aqmsg.db has no schema yet, and
		// calls onUpgrade only after this number is raised.
		super(context, DB_NAME, null, 1);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG,TAG+"  database will be create" );
		// The CREATE TABLE is committed only if setTransactionSuccessful is reached; an exception
		// is logged, not rethrown.
		db.beginTransaction();
		try {
			db.execSQL(createTable());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG,"************"+e.getMessage());
			db.endTransaction();
		}
		db.endTransaction();
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		}
	
	public final static String createTable(){
		StringBuilder sb = new StringBuilder();
		// Produces for example "CREATE TABLE aq_msg(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id
		// LONG,msg_type INTEGER DEFAULT 0,...)". SQLite gives a type name like LONG, which
		// contains no "INT", numeric affinity, so msg_id and msg_1 to msg_3 still store numbers.
		sb.append("CREATE TABLE ").append(AQ_TABLE).append('(')
		  .append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
		  .append(',').append(MSG_ID).append(" LONG")
		  .append(',').append(MSG_TYPE).append(" INTEGER DEFAULT 0")
		  .append(',').append(MSG_BODY).append(" TEXT ")
		  .append(',').append(MSG_STATE).append(" INTEGER DEFAULT 0")
		  .append(',').append(MSG_INSERT_DATE).append(" TEXT")	
		  .append(',').append(MSG_1).append(" LONG DEFAULT 0")
		  .append(',').append(MSG_2).append(" LONG DEFAULT 0")
		  .append(',').append(MSG_3).append(" LONG DEFAULT 0")
		  .append(',').append(MSG_4).append(" TEXT ")
		  .append(',').append(MSG_5).append(" TEXT ")
		  .append(',').append(MSG_6).append(" TEXT ")
		  .append(',').append(MSG_7).append(" TEXT ")
		  .append(',').append(MSG_FROM).append(" TEXT ")
		  .append(',').append(MSG_TO).append(" TEXT ")
		  .append(',').append(MSG_GID).append(" TEXT ")
		  .append(',').append(MSG_URL).append(" TEXT ")
		  .append(',').append(MSG_EXPAND).append(" TEXT ")
		  .append(')');
		  Log.d(TAG, sb.toString());
		return sb.toString();
	}
	
}
