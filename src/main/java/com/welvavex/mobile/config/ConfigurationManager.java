package com.welvavex.mobile.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's typed settings, kept in the default SharedPreferences.
 */
public class ConfigurationManager {
	private static SharedPreferences prefs;

	public static final LongValue userId = new LongValue("userId", -1);
	public static final StringValue username = new StringValue("username", null);
	public static final StringValue userEmail = new StringValue("userEmail", null);
	// Also the key of the settings screen's datum list
	public static final StringValue datum = new StringValue("datum", "WGS84");
	// The app's web service; the default is the stand-in server on this machine.
	public static final StringValue serverUrl = new StringValue("serverUrl", "http://127.0.0.1:8765/");
	// -1 while nothing records.
	public static final LongValue currentlyRecordingTripId = new LongValue("currentlyRecordingTripId", -1);

	public static void init(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static class StringValue {
		private final String key, def;

		StringValue(String key, String def) {
			this.key = key;
			this.def = def;
		}

		public String get() {
			return prefs.getString(key, def);
		}

		public void set(String value) {
			prefs.edit().putString(key, value).commit();
		}
	}

	public static class LongValue {
		private final String key;
		private final long def;

		LongValue(String key, long def) {
			this.key = key;
			this.def = def;
		}

		public long get() {
			return prefs.getLong(key, def);
		}

		public void set(long value) {
			prefs.edit().putLong(key, value).commit();
		}
	}
}
