/*
 * Tests PushMsgProvider alone, under a plain Application so that none of the app's singletons
 * start. Each test registers the provider at its authority, so the resolver routes MESSAGE_URI to
 * it. The test inserts two rows, reads one back through its row URI, marks the other read, then
 * deletes by row and by table.
 */
package com.h.push.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message store that received push messages land in: rows by URI, one row by id, read state, clearing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushMsgProviderTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Registers the provider at its authority before each test, so that resolver calls on
		// MESSAGE_URI reach it.
		Robolectric.setupContentProvider(PushMsgProvider.class, "cn.push.h.c.providers.message");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private Uri insert(String msgId, String body) {
		ContentValues values = new ContentValues();
		values.put("msg_id", msgId);
		values.put("msg_type", "1");
		values.put("msg_body", body);
		values.put("msg_state", 0);
		// insert returns the new row's URI, whose last segment is its id; msg_state 0 means
		// unread.
		return resolver.insert(PushMsgProvider.MESSAGE_URI, values);
	}

	@Test
	public void storesReadsMarksAndClearsMessages() {
		Uri first = insert("m1", "washed");
		Uri second = insert("m2", "delivered");
		assertNotNull(second);

		// A row URI limits the query to that single row.
		Cursor one = resolver.query(first, new String[] { "msg_body" }, null, null, null);
		one.moveToFirst();
		assertEquals("washed", one.getString(0));
		one.close();

		ContentValues read = new ContentValues();
		read.put("msg_state", 1);
		// An update through the row URI changes exactly one row, so only the first message is
		// still unread.
		assertEquals(1, resolver.update(second, read, null, null));
		Cursor unread = resolver.query(PushMsgProvider.MESSAGE_URI, null, "msg_state=?", new String[] { "0" }, null);
		assertEquals(1, unread.getCount());
		unread.close();

		// The row id and the msg_id selection both pick m1, so one row goes.
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(PushMsgProvider.MESSAGE_URI, ContentUris.parseId(first)), "msg_id=?", new String[] { "m1" }));
		// A table delete with no selection removes the one row left, the second message.
		assertEquals(1, resolver.delete(PushMsgProvider.MESSAGE_URI, null, null));
	}
}
