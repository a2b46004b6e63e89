package com.welvavex.mobile.android.messages;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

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

	private SQLiteDatabase db() {
		return DatabaseHelper.getInstance(WelvavexBaseApplication.getInstance()).getWritableDatabase();
	}

	public int getUnreadMessageCount() {
		return (int) DatabaseUtils.queryNumEntries(db(), "messages", "read = 0");
	}

	/**
	 * The newest promotional message, or null when there is none.
	 */
	public String getNewestPromo() {
		Cursor c = db().query("messages", new String[] { "body" }, "promo = 1", null, null, null, "timestamp DESC, _id DESC", "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
