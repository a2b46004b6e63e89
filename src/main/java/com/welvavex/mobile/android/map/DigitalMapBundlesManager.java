/*
 * syncDigitalMapBundles raises the progress flag, broadcasts SYNC_STARTED and runs a request on
 * the "bundles" path. Its parseResponse hands the JSON to store, which upserts each bundle and
 * gathers every bundle's places, tagged with the bundle id, for PlacesManager.storePlaces to
 * replace the places table. Either request callback calls finished, which records whether the
 * request failed, clears the flag and broadcasts SYNC_COMPLETED.
 */
package com.welvavex.mobile.android.map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.inapp.PlacesManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

/**
 * The map bundle catalogue, fetched from the web service and kept with its places.
 */
public class DigitalMapBundlesManager {
	public static final String SYNC_STARTED = "com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_STARTED";
	public static final String SYNC_COMPLETED = "com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_COMPLETED";
	public static final String BUNDLES_UPDATED = "com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_UPDATED";

	private static final DigitalMapBundlesManager instance = new DigitalMapBundlesManager();
	/**
	 * Static and volatile so getDmbSyncInProgress reads the latest value from any thread.
	 */
	private static volatile boolean syncInProgress = false;
	/**
	 * True after the last request failed, false after one succeeded.
	 */
	private volatile boolean loadingErrors = false;

	public static DigitalMapBundlesManager getInstance() {
		return instance;
	}

	public static boolean getDmbSyncInProgress() {
		return syncInProgress;
	}

	public boolean hasLoadingErrors() {
		return loadingErrors;
	}

	/**
	 * Fetches the whole catalogue in the background, between SYNC_STARTED and SYNC_COMPLETED; the
	 * broadcasts tell the outcome, so the flags and the listener go unused.
	 */
	public void syncDigitalMapBundles(boolean force, boolean quiet, Object listener) {
		// Raised before SYNC_STARTED goes out, so its receivers already see the sync as running.
		syncInProgress = true;
		send(new Intent(SYNC_STARTED));
		new RestAPIMethod(new RestAPISuccessFailureListener() {
			public void onRestAPIMethodCallSuccess(RestAPIMethod successfulMethod) {
				finished(false);
			}

			public void onRestAPIMethodCallFailure(RestAPIMethod failedMethod, Exception e) {
				finished(true);
			}
		}) {
			@Override
			protected String getPath() {
				return "bundles";
			}

			@Override
			protected void parseResponse(String response) throws Exception {
				// The body must be a JSON array of bundles; anything else makes the JSONArray
				// constructor throw.
				store(new JSONArray(response));
			}
		}.execute(true);
	}

	private void finished(boolean errors) {
		// Both flags change before SYNC_COMPLETED is sent, so its receivers read the outcome.
		loadingErrors = errors;
		syncInProgress = false;
		send(new Intent(SYNC_COMPLETED));
	}

	private void store(JSONArray bundles) throws Exception {
		SQLiteDatabase db = DatabaseHelper.db(WelvavexBaseApplication.getInstance());
		JSONArray places = new JSONArray();
		for (int i = 0; i < bundles.length(); i++) {
			JSONObject b = bundles.getJSONObject(i);
			// A known bundle keeps its on-device state.
			db.execSQL("INSERT OR IGNORE INTO bundles (_id) VALUES (?)", new Object[] { b.getInt("id") });
			// Runs after the insert, so new and known bundles alike get the catalogue's name, type
			// and size.
			db.execSQL("UPDATE bundles SET name = ?, type = ?, size = ? WHERE _id = ?", new Object[] { b.getString("name"), b.getString("type"), b.getInt("size"), b.getInt("id") });
			JSONArray ps = b.getJSONArray("places");
			for (int j = 0; j < ps.length(); j++)
				places.put(ps.getJSONObject(j).put("bundleId", b.getInt("id")));
		}
		// The bundles are already written row by row outside any transaction, so a failure here
		// leaves them updated while the places table keeps its old rows.
		PlacesManager.getInstance().storePlaces(places);
	}

	static void send(Intent intent) {
		LocalBroadcastManager.getInstance(WelvavexBaseApplication.getInstance()).sendBroadcast(intent);
	}
}
