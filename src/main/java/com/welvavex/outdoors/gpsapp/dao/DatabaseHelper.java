package com.welvavex.outdoors.gpsapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: trips with their tracks, track points, routes and points of
 * interest, other users' synced trips, map packs, map bundles and their places, downloads and
 * messages.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private static final String[] SCHEMA = {
		"CREATE TABLE trips (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, activity INTEGER, timestamp INTEGER, server_id INTEGER DEFAULT -1)",
		"CREATE TABLE tracks (_id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id INTEGER, name TEXT, description TEXT)",
		"CREATE TABLE track_points (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, lat REAL, lon REAL, alt REAL, time INTEGER)",
		"CREATE TABLE routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id INTEGER, name TEXT, description TEXT)",
		"CREATE TABLE route_points (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER, lat REAL, lon REAL, alt REAL, time INTEGER)",
		"CREATE TABLE pois (_id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id INTEGER, name TEXT, description TEXT, lat REAL, lon REAL, alt REAL, time INTEGER, mode INTEGER, accuracy REAL)",
		"CREATE TABLE other_trips (server_id INTEGER PRIMARY KEY, name TEXT, owner TEXT, timestamp INTEGER, data TEXT)",
		"CREATE TABLE map_packs (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, min_lat REAL, min_lon REAL, max_lat REAL, max_lon REAL, tiles_total INTEGER DEFAULT 0, tiles_done INTEGER DEFAULT 0)",
		"CREATE TABLE bundles (_id INTEGER PRIMARY KEY, name TEXT, type TEXT, size INTEGER, on_device INTEGER DEFAULT 0)",
		"CREATE TABLE places (_id INTEGER PRIMARY KEY, code TEXT, name TEXT, bundle_id INTEGER)",
		"CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER, place_id INTEGER, bundle_id INTEGER, url TEXT)",
		"CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, promo INTEGER DEFAULT 0, timestamp INTEGER, read INTEGER DEFAULT 0)",
	};

	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, "welvavex.db", null, 1);
		this.context = context;
	}

	/**
	 * The database of the running application.
	 */
	public static synchronized SQLiteDatabase db(Context context) {
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA)
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
