package com.welvavex.mobile.android.inapp;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.map.DigitalMapBundlesManager;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

/**
 * The places (states, counties, parks, wildernesses) the map bundles cover, kept from the web
 * service's catalogue.
 */
public class PlacesManager {
	private static final PlacesManager instance = new PlacesManager();

	public static PlacesManager getInstance() {
		return instance;
	}

	// Codes as "State" or "State|Name County"; -1 when unknown
	public int getPlaceIdForPlaceCode(String placeCode) {
		Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance())
			.rawQuery("SELECT _id FROM places WHERE code = ? COLLATE NOCASE", new String[] { placeCode });
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	/**
	 * Refreshes the places with the bundle catalogue that carries them, in the background; a failed
	 * call keeps the places there are.
	 */
	public void checkPlacesValidityAsync() {
		DigitalMapBundlesManager.getInstance().syncDigitalMapBundles(false, false, null);
	}

	public void storePlaces(JSONArray places) throws Exception {
		SQLiteDatabase db = DatabaseHelper.db(WelvavexBaseApplication.getInstance());
		db.beginTransaction();
		try {
			db.delete("places", null, null);
			for (int i = 0; i < places.length(); i++) {
				JSONObject p = places.getJSONObject(i);
				ContentValues v = new ContentValues();
				v.put("_id", p.getInt("id"));
				v.put("code", p.getString("code"));
				v.put("name", p.getString("name"));
				v.put("bundle_id", p.getInt("bundleId"));
				db.insert("places", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
