/*
 * Exposes the push_msg SQLite table as a content provider under one authority, with a collection
 * URI (.../message) and an item URI (.../message/#). sUriMatcher maps each incoming URI to
 * MESSAGES or MESSAGE; item operations add an _id condition, taken from the URI, to any selection
 * the caller passes. Writes that change rows call notifyChange, which signals MESSAGE_URI, and
 * query registers its cursor on the URI it was given. The read and write permission names are set
 * in onCreate, and all inserts go through one InsertHelper bound to the table.
 */
package com.h.push.impl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.h.app.base.Logger;

import java.util.HashMap;
import java.util.Map;

public class PushMsgProvider extends ContentProvider {
	private static final String TAG = "PushMsgProvider";
	
	private static final String MESSAGE_PROVIDER_AUTH = "cn.push.h.c.providers.message";
	
	public static final String MESSAGE_TYPE = "cn.push.h.c.message";
	public static final String MESSAGE_ITEM_TYPE = "cn.push.h.c.message.item";
	public static final Uri MESSAGE_URI = Uri.parse("content://" + MESSAGE_PROVIDER_AUTH + "/message");
	 
	private static final int MESSAGES = 1;
	private static final int MESSAGE = 2;
	private static UriMatcher sUriMatcher = null;
	/**
	 * Identity map used by query's SQLiteQueryBuilder; any requested column not listed here makes
	 * the query fail with an exception, a newly added table column included.
	 */
	private static Map<String, String> projections;
	
	/**
	 * Permission names the system checks before other apps may read or write through this
	 * provider.
	 */
	private static final String READ_MESSAGE = "cn.push.h.c.readmsg"; 
	private static final String WRITE_MESSAGE = "cn.push.h.c.writemsg";
	
	private PushMsgDbHelpter mOpenHelper;
	/**
	 * Insert helper bound to push_msg on the writable database opened in onCreate; every insert
	 * reuses it.
	 */
	private DatabaseUtils.InsertHelper mCallsInserter;
    static {
    	sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	sUriMatcher.addURI("cn.push.h.c.providers.message", "message", MESSAGES);
    	sUriMatcher.addURI("cn.push.h.c.providers.message", "message/#", MESSAGE);
    	projections = new HashMap<String, String>();
    	projections.put(PushMsgDbHelpter._ID, PushMsgDbHelpter._ID);
    	projections.put("msg_id", "msg_id");
    	projections.put("msg_type", "msg_type");
		projections.put("msg_body", "msg_body");
		projections.put("msg_expand", "msg_expand");
		projections.put("msg_state", "msg_state");
		projections.put("msg_gid", "msg_gid");
		projections.put("inser_date", "inser_date");
		projections.put("msg_url", "msg_url");
		projections.put("msg_1", "msg_1");
		projections.put("msg_2", "msg_2");
		projections.put("msg_3", "msg_3");
		projections.put("msg_4", "msg_4");
		projections.put("msg_5", "msg_5");
		projections.put("msg_6", "msg_6");
		projections.put("msg_7", "msg_7");
    }
	
	@Override
	public boolean onCreate() {
		mOpenHelper = new PushMsgDbHelpter(getContext());
		setReadPermission(READ_MESSAGE);
		setWritePermission(WRITE_MESSAGE);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		mCallsInserter = new DatabaseUtils.InsertHelper(db,"push_msg");
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logger.d(TAG, "delete message :" + uri,selection,selectionArgs);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0 ;
		int matchedUriId = sUriMatcher.match(uri);
		switch (matchedUriId) {
		case MESSAGES:
			// A null selection deletes every row in the table.
			count = db.delete("push_msg", selection, selectionArgs);
			break;
		case MESSAGE:
			long id = ContentUris.parseId(uri);
			// For .../message/5 with the selection msg_state=0, the clause becomes ( msg_state=0)
			// AND  _id = 5; selectionArgs bind only to placeholders inside the caller's selection.
			String where = " _id = " + id;
			if(!TextUtils.isEmpty(selection)) {
				where = " ( " + selection + ") AND " + where;
			}
			count = db.delete("push_msg", where, selectionArgs);
			break;

		default:
			// Unknown URIs throw rather than return 0.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Logger.d(TAG,count);
		// Observers are told only when rows were actually removed.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
        case MESSAGES:
            return MESSAGE_TYPE;

        case MESSAGE:
            return MESSAGE_ITEM_TYPE;

        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		try {
			// Only the collection URI accepts inserts. An item URI throws, and since
			// IllegalArgumentException is not a SQLiteException, it reaches the caller.
			if (sUriMatcher.match(uri) != MESSAGES) {
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// InsertHelper returns -1 when the row cannot be inserted, which falls through to the
			// null return; on success the new row's URI is returned, for example .../message/12
			// for row id 12.
			long rowId = mCallsInserter.insert(initialValues);
			if (rowId > 0) {
				notifyChange();
				return ContentUris.withAppendedId(uri, rowId);
			}
		} catch (SQLiteException e) {
		}
		// Reached on a failed insert and also when a SQLite error was swallowed above; either way
		// the caller gets null.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int matcherId = sUriMatcher.match(uri) ;
		switch (matcherId) {
		case MESSAGES:
			qb.setTables("push_msg");
			qb.setProjectionMap(projections);
			break;
		case MESSAGE:
			qb.setTables("push_msg");
			qb.setProjectionMap(projections);
			// The id is appended as text from the second path segment ("5" in .../message/5); the
			// matcher's # pattern only lets digits through. The builder ANDs this condition with
			// any caller selection.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
		// Registers the cursor on the requested URI, so change notifications for that URI reach
		// the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		 SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		 String finalWhere;
		 int count;
		 int matchedUriId = sUriMatcher.match(uri);
		 switch (matchedUriId) {
		 case MESSAGES:
			 // With a null selection on the collection URI, every row is updated.
			 finalWhere = selection;
			 break;
		 case MESSAGE:
			 long id = ContentUris.parseId(uri);
			 finalWhere = " _id = " + id;
			 if(!TextUtils.isEmpty(selection)) {
				 finalWhere = " ( " + selection + " )  AND " + finalWhere;
			 }
			 break;
		default:
			// Unlike delete and query, an unknown URI here raises UnsupportedOperationException.
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		 
		count = db.update("push_msg", values, finalWhere, selectionArgs);
		if (count > 0) {
			notifyChange();
		}
		return count;
	}
	
	/**
	 * Always signals MESSAGE_URI, even when an item URI changed; the last argument also asks for a
	 * sync to the network.
	 */
	protected void notifyChange() {
		getContext().getContentResolver().notifyChange(MESSAGE_URI, null, true);
	}

}
