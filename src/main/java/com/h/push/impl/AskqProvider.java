/*
 * Exposes the aq_msg table through a content provider. A URI matcher sorts URIs into the
 * whole-table form ".../message" and the single-row form ".../message/<id>". Delete, update and
 * query limit the single-row form to that _id, combined with any caller selection. Inserts go
 * through an InsertHelper bound to the writable database opened in onCreate. Every change that
 * touches a row notifies observers of the collection URI, whichever form was used, and the read
 * and write permissions set in onCreate apply to callers.
 */
package com.h.push.impl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.h.app.base.Logger;

import java.util.HashMap;
import java.util.Map;

public class AskqProvider extends ContentProvider {
	private static final String TAG = "AskqProvider";	
	private static final String MESSAGE_PROVIDER_AUTH = "cn.push.h.c.providers.message.aq"; 
	public static final String MESSAGE_TYPE = "cn.push.h.c.message.aq";
	public static final String MESSAGE_ITEM_TYPE = "cn.push.h.c.message.aq.item";
	public static final Uri MESSAGE_URI = Uri.parse("content://" + MESSAGE_PROVIDER_AUTH + "/message");	
	private static final String WRITE_MESSAGE = "cn.push.h.c.writemsg";
	private static final String READ_MESSAGE = "cn.push.h.c.readmsg";
	private static final int MESSAGES = 1;
	private static final int MESSAGE = 2;
	/**
	 * '#' matches only a numeric path segment, so a MESSAGE match always carries a parsable id.
	 */
	private static UriMatcher sUriMatcher = null;
	/**
	 * Column map for SQLiteQueryBuilder: a null projection selects every listed column, and
	 * requested names are translated through it.
	 */
	private static Map<String, String> projections;
	private AskqMsgDbHelpter mOpenHelper;
	private DatabaseUtils.InsertHelper mCallsInserter;
	static{
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(MESSAGE_PROVIDER_AUTH, "message", MESSAGES);			// 全部
		sUriMatcher.addURI(MESSAGE_PROVIDER_AUTH,"message/#",MESSAGE);			//更新或删除
		projections = new HashMap<String, String>();
		projections.put(AskqMsgDbHelpter._ID, AskqMsgDbHelpter._ID);
		projections.put(AskqMsgDbHelpter.MSG_ID, AskqMsgDbHelpter.MSG_ID);
		projections.put(AskqMsgDbHelpter.MSG_TYPE, AskqMsgDbHelpter.MSG_TYPE);
		projections.put(AskqMsgDbHelpter.MSG_BODY, AskqMsgDbHelpter.MSG_BODY);
		projections.put(AskqMsgDbHelpter.MSG_EXPAND, AskqMsgDbHelpter.MSG_EXPAND);
		projections.put(AskqMsgDbHelpter.MSG_STATE, AskqMsgDbHelpter.MSG_STATE);
		projections.put(AskqMsgDbHelpter.MSG_GID, AskqMsgDbHelpter.MSG_GID);
		projections.put(AskqMsgDbHelpter.MSG_INSERT_DATE, AskqMsgDbHelpter.MSG_INSERT_DATE);
		projections.put(AskqMsgDbHelpter.MSG_URL, AskqMsgDbHelpter.MSG_URL);
		projections.put(AskqMsgDbHelpter.MSG_FROM, AskqMsgDbHelpter.MSG_FROM);
		projections.put(AskqMsgDbHelpter.MSG_TO, AskqMsgDbHelpter.MSG_TO);
		projections.put(AskqMsgDbHelpter.MSG_1, AskqMsgDbHelpter.MSG_1);
		projections.put(AskqMsgDbHelpter.MSG_2, AskqMsgDbHelpter.MSG_2);
		projections.put(AskqMsgDbHelpter.MSG_3, AskqMsgDbHelpter.MSG_3);
		projections.put(AskqMsgDbHelpter.MSG_4, AskqMsgDbHelpter.MSG_4);
		projections.put(AskqMsgDbHelpter.MSG_5, AskqMsgDbHelpter.MSG_5);
		projections.put(AskqMsgDbHelpter.MSG_6, AskqMsgDbHelpter.MSG_6);
		projections.put(AskqMsgDbHelpter.MSG_7, AskqMsgDbHelpter.MSG_7);
	}
	@Override
	public boolean onCreate() {
		mOpenHelper = new AskqMsgDbHelpter(getContext());
		setReadPermission(READ_MESSAGE);
		setWritePermission(WRITE_MESSAGE);
		// The database is opened here and not on first use, because the InsertHelper is bound to
		// this handle.
		SQLiteDatabase dd = mOpenHelper.getWritableDatabase();
		mCallsInserter = new DatabaseUtils.InsertHelper(dd, AskqMsgDbHelpter.AQ_TABLE);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logger.d(TAG, "delete message :" + uri,selection,selectionArgs);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		long rowId = 0;
		int matchedUriId = sUriMatcher.match(uri);
		switch (matchedUriId) {
		case MESSAGES:
			count = db.delete(AskqMsgDbHelpter.AQ_TABLE, selection,
					selectionArgs);
			break;

		case MESSAGE:
			rowId = ContentUris.parseId(uri);
			// Example: for .../message/5 with selection "msg_type=?" the clause becomes " (
			// msg_type=?) AND  _id = 5"; selectionArgs still fill only the caller's placeholders.
			String where = " " + AskqMsgDbHelpter._ID + " = " + rowId;
			if (!TextUtils.isEmpty(selection)) {
				where = " ( " + selection + ") AND " + where;
			}
			count = db.delete(AskqMsgDbHelpter.AQ_TABLE, where, selectionArgs);

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Logger.d(TAG, count);
		// Observers are told only when at least one row was removed.
		if (count > 0)
			notifyChange();

		return count;
	
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		int match = sUriMatcher.match(uri);
		switch (match) {
		case MESSAGES:
			type = MESSAGE_TYPE;
			break;

		case MESSAGE:
			type = MESSAGE_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;

	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri result = null;
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			
			 // InsertHelper returns the new row id, or -1 on failure; in that case no notification
			 // is sent and null is returned.
			 long ar = mCallsInserter.insert(initialValues);
			 if (0 < ar) {
             notifyChange();
	             result = ContentUris.withAppendedId(uri, ar);
	            }
			break;

		// Single-row URIs can't be inserted into.
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return result;
	
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String tablename = null;
		Cursor c = null;
		switch (sUriMatcher.match(uri)) {
		case MESSAGES:
			tablename = AskqMsgDbHelpter.AQ_TABLE;
			qb.setTables(tablename);
			qb.setProjectionMap(projections);
			break;

		case MESSAGE:
			tablename = AskqMsgDbHelpter.AQ_TABLE;
			qb.setTables(tablename);
			qb.setProjectionMap(projections);
			// Adds "_id=<segment>" to the WHERE clause, where segment 1 is the id after "message";
			// the builder ANDs it with the caller's selection.
			qb.appendWhere(AskqMsgDbHelpter._ID + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		  // Uses a readable handle; grouping, having and limit are passed as null.
		  SQLiteDatabase db = mOpenHelper.getReadableDatabase(); c =
		  qb.query(db, projection, selection, selectionArgs, null, null,
		  sortOrder, null);
		 
		return c;
	
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		String where = null;
		long rowId = 0;
		int matchedUriId = sUriMatcher.match(uri);
		switch (matchedUriId) {
		// A whole-table update uses the caller's selection unchanged, so a null selection updates
		// every row.
		case MESSAGES:
			where = selection;
			break;

		case MESSAGE:
			rowId = ContentUris.parseId(uri);
			where = " " + AskqMsgDbHelpter._ID + " = " + rowId;
			if (!TextUtils.isEmpty(selection)) {
				where = " ( " + selection + " )  AND " + where;
			}
			break;

		default:
			// Unknown URIs raise UnsupportedOperationException here, while the other methods raise
			// IllegalArgumentException.
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		
		count = db.update(AskqMsgDbHelpter.AQ_TABLE, values, where,
				selectionArgs);

		if (count > 0)
			notifyChange();
		return count;
	
	}
	protected void notifyChange() {
		// Always notifies the collection URI, even for single-row changes; the third argument also
		// requests a network sync.
		this.getContext().getContentResolver().notifyChange(MESSAGE_URI, null,
				true);
	}
	

}
