/*
 * Stores pushed messages as rows of the messages table and answers the queries the message screens
 * need: the unread count, the newest promotion, the title and body list, and marking all messages
 * read. Each call goes through DatabaseHelper.db, and the singleton holds no state between calls.
 */
package com.welvavex.mobile.android.messages;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

/**
 * The messages pushed to the app, kept in the database.
 */
public class MessageManager {
	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	public int getUnreadMessageCount() {
		// Counts rows whose read column is 0; markAllRead sets it to 1, and addMessage writes no
		// read value, so new rows take the table's default.
		return (int) DatabaseUtils.queryNumEntries(DatabaseHelper.db(WelvavexBaseApplication.getInstance()), "messages", "read = 0");
	}

	/**
	 * The newest promotional message, or null when there is none.
	 */
	public String getNewestPromo() {
		// Ties on timestamp fall back to the higher _id, so of two messages from the same
		// millisecond the later insert wins; limit 1 keeps one row.
		Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).query("messages", new String[] { "body" }, "promo = 1", null, null, null, "timestamp DESC, _id DESC", "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void addMessage(String title, String body, boolean promo) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("body", body);
		values.put("promo", promo ? 1 : 0);
		// Wall-clock milliseconds set the order used by getMessages and getNewestPromo.
		values.put("timestamp", System.currentTimeMillis());
		DatabaseHelper.db(WelvavexBaseApplication.getInstance()).insert("messages", null, values);
	}

	// Newest first
	public List<String> getMessages() {
		List<String> messages = new ArrayList<String>();
		Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).query("messages", new String[] { "title", "body" }, null, null, null, null, "timestamp DESC, _id DESC");
		try {
			// Each entry joins title and body with a newline, one string per list row.
			while (c.moveToNext())
				messages.add(c.getString(0) + "\n" + c.getString(1));
		} finally {
			c.close();
		}
		return messages;
	}

	public void markAllRead() {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		DatabaseHelper.db(WelvavexBaseApplication.getInstance()).update("messages", values, "read = 0", null);
	}
}
