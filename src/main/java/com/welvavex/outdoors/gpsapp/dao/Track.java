package com.welvavex.outdoors.gpsapp.dao;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

/**
 * A recorded line of positions in a trip.
 */
public class Track {
	private int id = -1;
	private String name, description;
	private final List<Location> points = new ArrayList<Location>();

	public Track(String name) {
		this.name = name;
	}

	String table() {
		return "tracks";
	}

	String pointTable() {
		return "track_points";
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

	public List<Location> getPoints() {
		return points;
	}

	void load(Cursor c, SQLiteDatabase db) {
		id = c.getInt(c.getColumnIndexOrThrow("_id"));
		description = c.getString(c.getColumnIndexOrThrow("description"));
		Cursor p = db.query(pointTable(), null, "parent_id = ?", new String[] { String.valueOf(id) }, null, null, "_id");
		try {
			while (p.moveToNext()) {
				Location l = new Location("saved");
				l.setLatitude(p.getDouble(p.getColumnIndexOrThrow("lat")));
				l.setLongitude(p.getDouble(p.getColumnIndexOrThrow("lon")));
				l.setAltitude(p.getDouble(p.getColumnIndexOrThrow("alt")));
				l.setTime(p.getLong(p.getColumnIndexOrThrow("time")));
				points.add(l);
			}
		} finally {
			p.close();
		}
	}

	/**
	 * Inserts the row, or updates its name and description once it has an id.
	 */
	void save(SQLiteDatabase db, int tripId) {
		ContentValues v = new ContentValues();
		v.put("trip_id", tripId);
		v.put("name", name);
		v.put("description", description);
		if (id < 0) {
			id = (int) db.insert(table(), null, v);
			for (Location l : points)
				insertPoint(db, l);
		} else {
			db.update(table(), v, "_id = ?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Adds a position to the end of a saved line.
	 */
	public void addPoint(SQLiteDatabase db, Location l) {
		points.add(l);
		insertPoint(db, l);
	}

	private void insertPoint(SQLiteDatabase db, Location l) {
		ContentValues v = new ContentValues();
		v.put("parent_id", id);
		v.put("lat", l.getLatitude());
		v.put("lon", l.getLongitude());
		v.put("alt", l.getAltitude());
		v.put("time", l.getTime());
		db.insert(pointTable(), null, v);
	}

	void delete(SQLiteDatabase db) {
		String[] args = new String[] { String.valueOf(id) };
		db.delete(pointTable(), "parent_id = ?", args);
		db.delete(table(), "_id = ?", args);
	}
}
