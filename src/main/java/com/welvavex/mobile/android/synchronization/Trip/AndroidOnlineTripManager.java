package com.welvavex.mobile.android.synchronization.Trip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Syncs trips with the web service: uploads every trip on the device but the copies of other
 * users' trips as the user's, keeps the server ids they get and the other users' trips the
 * service answers with.
 */
public class AndroidOnlineTripManager implements RestAPISuccessFailureListener {
	private static final AndroidOnlineTripManager instance = new AndroidOnlineTripManager();
	// The ids of the trips in the sync under way; null while none runs.
	private List<Integer> syncing;
	private String status;
	private Runnable done;

	public static AndroidOnlineTripManager getInstance() {
		return instance;
	}

	public boolean isActiveTripBeingSynced() {
		return syncing != null && syncing.contains((int) ConfigurationManager.currentlyRecordingTripId.get());
	}

	public String getSyncStatus() {
		return status;
	}

	/**
	 * Starts a sync unless one runs (then false); done runs on the UI thread when it has ended.
	 */
	public boolean syncTrips(Runnable done) {
		if (syncing != null)
			return false;
		final List<Integer> ids = new ArrayList<Integer>();
		// A copy of an other user's trip keeps that trip's server id and is not the user's.
		Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).query("trips", new String[] { "_id" }, "server_id NOT IN (SELECT server_id FROM other_trips)", null, null, null, null);
		while (c.moveToNext())
			ids.add(c.getInt(0));
		c.close();
		syncing = ids;
		this.done = done;
		new RestAPIMethod(this) {
			protected String getPath() {
				return "trips";
			}

			protected String getBody() {
				try {
					JSONArray trips = new JSONArray();
					for (int id : ids) {
						Trip trip = Trip.load(DatabaseHelper.db(WelvavexBaseApplication.getInstance()), id);
						JSONArray points = new JSONArray();
						for (Track track : trip.getTracks())
							for (Location l : track.getPoints())
								points.put(new JSONArray().put(l.getLatitude()).put(l.getLongitude()).put(l.getAltitude()).put(l.getTime()));
						trips.put(new JSONObject().put("localId", id).put("serverId", trip.getServerId()).put("name", trip.getName())
							.put("timestamp", trip.getTimestamp()).put("activity", trip.getActivity()).put("points", points));
					}
					return new JSONObject().put("user", ConfigurationManager.username.get()).put("trips", trips).toString();
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

			protected void parseResponse(String response) throws Exception {
				JSONObject answer = new JSONObject(response);
				JSONArray uploaded = answer.getJSONArray("uploaded"), others = answer.getJSONArray("others");
				Trip recording = ((OutdoorsApplication) WelvavexBaseApplication.getInstance()).getRecordingTrip();
				for (int i = 0; i < uploaded.length(); i++) {
					JSONObject o = uploaded.getJSONObject(i);
					DatabaseHelper.db(WelvavexBaseApplication.getInstance()).execSQL("UPDATE trips SET server_id = ? WHERE _id = ?", new Object[] { o.getInt("serverId"), o.getInt("localId") });
					// The recording trip writes its server id with each fix, so it must hold the new one.
					if (recording != null && recording.getId() == o.getInt("localId"))
						recording.setServerId(o.getInt("serverId"));
				}
				DatabaseHelper.db(WelvavexBaseApplication.getInstance()).delete("other_trips", null, null);
				for (int i = 0; i < others.length(); i++) {
					JSONObject o = others.getJSONObject(i);
					DatabaseHelper.db(WelvavexBaseApplication.getInstance()).execSQL("INSERT INTO other_trips (server_id, name, owner, timestamp, data) VALUES (?, ?, ?, ?, ?)",
						new Object[] { o.getInt("serverId"), o.getString("name"), o.getString("owner"), o.getLong("timestamp"), o.toString() });
				}
				status = WelvavexBaseApplication.getInstance().getString(R.string.sync_done, uploaded.length(), others.length());
				LocalBroadcastManager.getInstance(WelvavexBaseApplication.getInstance()).sendBroadcast(new Intent("BROADCAST_TRIP_UPDATED"));
			}
		}.execute(true);
		return true;
	}

	public void onRestAPIMethodCallSuccess(RestAPIMethod successfulMethod) {
		finished();
	}

	public void onRestAPIMethodCallFailure(RestAPIMethod failedMethod, Exception e) {
		status = WelvavexBaseApplication.getInstance().getString(R.string.sync_failed, e.getMessage());
		finished();
	}

	// Tells the screen on the UI thread.
	private void finished() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				syncing = null;
				done.run();
			}
		});
	}

	/**
	 * The other user's trip with this server id as the last sync brought it, or null; once it has
	 * a local copy, that copy.
	 */
	public Trip getOtherTrip(int serverId) {
		String id = String.valueOf(serverId);
		Cursor c = DatabaseHelper.db(WelvavexBaseApplication.getInstance()).rawQuery("SELECT data, (SELECT MIN(_id) FROM trips WHERE server_id = ?) FROM other_trips WHERE server_id = ?", new String[] { id, id });
		try {
			if (!c.moveToFirst())
				return null;
			if (!c.isNull(1))
				return Trip.load(DatabaseHelper.db(WelvavexBaseApplication.getInstance()), c.getInt(1));
			JSONObject data = new JSONObject(c.getString(0));
			Trip trip = new Trip(data.getString("name"), data.getInt("activity"), data.getLong("timestamp"));
			Track track = new Track(trip.getName());
			JSONArray points = data.getJSONArray("points");
			for (int i = 0; i < points.length(); i++) {
				JSONArray p = points.getJSONArray(i);
				Location l = new Location("server");
				l.setLatitude(p.getDouble(0));
				l.setLongitude(p.getDouble(1));
				l.setAltitude(p.getDouble(2));
				l.setTime(p.getLong(3));
				track.getPoints().add(l);
			}
			trip.getTracks().add(track);
			trip.setServerId(serverId);
			Trip.updateFields(trip);
			return trip;
		} catch (JSONException e) {
			// What the service sent is no trip.
			return null;
		} finally {
			c.close();
		}
	}
}
