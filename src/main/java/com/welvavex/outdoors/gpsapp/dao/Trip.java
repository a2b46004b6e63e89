package com.welvavex.outdoors.gpsapp.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

/**
 * A trip: its tracks, routes and points of interest, and the figures worked out from its tracks.
 */
public class Trip {
	// A stretch between two fixes counts as moving from this speed on, in m/s.
	static final double MIN_MOVING_SPEED = 0.5;

	private int id = -1;
	private String name, description;
	private int activity;
	private long timestamp;
	private int serverId = -1;
	// metres, milliseconds and m/s
	private double distance, avgSpeed, maxSpeed, elevationGain;
	private long totalTime, movingTime;
	private final List<Track> tracks = new ArrayList<Track>();
	private final List<Route> routes = new ArrayList<Route>();
	private final List<PointOfInterest> pois = new ArrayList<PointOfInterest>();
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public Trip(String name, int activity, long timestamp) {
		this.name = name;
		this.activity = activity;
		this.timestamp = timestamp;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getActivity() {
		return activity;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public double getDistance() {
		return distance;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public long getMovingTime() {
		return movingTime;
	}

	public double getAvgSpeed() {
		return avgSpeed;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public double getElevationGain() {
		return elevationGain;
	}

	public List<Track> getTracks() {
		return tracks;
	}

	public List<Route> getRoutes() {
		return routes;
	}

	public List<PointOfInterest> getPointsOfInterest() {
		return pois;
	}

	public void writeLock() {
		lock.writeLock().lock();
	}

	public void writeUnlock() {
		lock.writeLock().unlock();
	}

	/**
	 * Works the trip's figures out again from its tracks. Each track is a line of its own: the gaps
	 * between tracks add no distance or time.
	 */
	public static void updateFields(Trip trip) {
		double distance = 0, movingDistance = 0, maxSpeed = 0, gain = 0;
		long totalTime = 0, movingTime = 0;
		for (Track track : trip.tracks) {
			Location prev = null;
			for (Location l : track.getPoints()) {
				if (prev != null) {
					double d = prev.distanceTo(l);
					long t = l.getTime() - prev.getTime();
					distance += d;
					totalTime += t;
					double speed = t > 0 ? d / (t / 1000.0) : 0;
					if (speed >= MIN_MOVING_SPEED) {
						movingTime += t;
						movingDistance += d;
						maxSpeed = Math.max(maxSpeed, speed);
					}
					if (l.getAltitude() > prev.getAltitude())
						gain += l.getAltitude() - prev.getAltitude();
				}
				prev = l;
			}
		}
		trip.distance = distance;
		trip.totalTime = totalTime;
		trip.movingTime = movingTime;
		trip.avgSpeed = movingTime > 0 ? movingDistance / (movingTime / 1000.0) : 0;
		trip.maxSpeed = maxSpeed;
		trip.elevationGain = gain;
	}

	/**
	 * Reads a saved trip with its tracks, routes and points, or null when there is none.
	 */
	public static Trip load(SQLiteDatabase db, int id) {
		String[] args = new String[] { String.valueOf(id) };
		Cursor c = db.query("trips", null, "_id = ?", args, null, null, null);
		Trip trip;
		try {
			if (!c.moveToFirst())
				return null;
			trip = new Trip(c.getString(c.getColumnIndexOrThrow("name")), c.getInt(c.getColumnIndexOrThrow("activity")), c.getLong(c.getColumnIndexOrThrow("timestamp")));
			trip.id = id;
			trip.description = c.getString(c.getColumnIndexOrThrow("description"));
			trip.serverId = c.getInt(c.getColumnIndexOrThrow("server_id"));
		} finally {
			c.close();
		}
		c = db.query("tracks", null, "trip_id = ?", args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Track t = new Track(c.getString(c.getColumnIndexOrThrow("name")));
				t.load(c, db);
				trip.tracks.add(t);
			}
		} finally {
			c.close();
		}
		c = db.query("routes", null, "trip_id = ?", args, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Route r = new Route(c.getString(c.getColumnIndexOrThrow("name")));
				r.load(c, db);
				trip.routes.add(r);
			}
		} finally {
			c.close();
		}
		c = db.query("pois", null, "trip_id = ?", args, null, null, "_id");
		try {
			while (c.moveToNext())
				trip.pois.add(new PointOfInterest(c));
		} finally {
			c.close();
		}
		updateFields(trip);
		return trip;
	}

	/**
	 * Saves the trip's row and every track, route and point not saved yet or changed.
	 */
	public void save(SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("description", description);
		v.put("activity", activity);
		v.put("timestamp", timestamp);
		v.put("server_id", serverId);
		db.beginTransaction();
		try {
			if (id < 0)
				id = (int) db.insert("trips", null, v);
			else
				db.update("trips", v, "_id = ?", new String[] { String.valueOf(id) });
			for (Track t : tracks)
				t.save(db, id);
			for (Route r : routes)
				r.save(db, id);
			for (PointOfInterest p : pois)
				p.save(db, id);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void removeTrack(SQLiteDatabase db, Track track) {
		tracks.remove(track);
		track.delete(db);
		updateFields(this);
		save(db);
	}

	public void removeRoute(SQLiteDatabase db, Route route) {
		routes.remove(route);
		route.delete(db);
	}

	public void removePointOfInterest(SQLiteDatabase db, PointOfInterest poi) {
		pois.remove(poi);
		db.delete("pois", "_id = ?", new String[] { String.valueOf(poi.getId()) });
	}
}
