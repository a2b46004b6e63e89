package com.welvavex.outdoors.gpsapp.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A named position saved in a trip.
 */
public class PointOfInterest {
	private int id = -1;
	private String name, description;
	private double latitude, longitude, altitude;
	private long time;
	private PrecisionLocation precisionLocation;

	public PointOfInterest(String name, double latitude, double longitude, double altitude, long time, PrecisionLocation precisionLocation) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.time = time;
		this.precisionLocation = precisionLocation;
	}

	PointOfInterest(Cursor c) {
		this(c.getString(c.getColumnIndexOrThrow("name")), c.getDouble(c.getColumnIndexOrThrow("lat")), c.getDouble(c.getColumnIndexOrThrow("lon")),
			c.getDouble(c.getColumnIndexOrThrow("alt")), c.getLong(c.getColumnIndexOrThrow("time")),
			new PrecisionLocation(c.getInt(c.getColumnIndexOrThrow("mode")), c.isNull(c.getColumnIndexOrThrow("accuracy")) ? Float.NaN : c.getFloat(c.getColumnIndexOrThrow("accuracy"))));
		id = c.getInt(c.getColumnIndexOrThrow("_id"));
		description = c.getString(c.getColumnIndexOrThrow("description"));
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

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setPosition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public long getTime() {
		return time;
	}

	public PrecisionLocation getPrecisionLocation() {
		return precisionLocation;
	}

	/**
	 * Inserts the point into the trip's rows, or updates it once it has an id.
	 */
	void save(SQLiteDatabase db, int tripId) {
		ContentValues v = new ContentValues();
		v.put("trip_id", tripId);
		v.put("name", name);
		v.put("description", description);
		v.put("lat", latitude);
		v.put("lon", longitude);
		v.put("alt", altitude);
		v.put("time", time);
		v.put("mode", precisionLocation != null ? precisionLocation.getMode() : PrecisionLocation.Mode.UNKNOWN.getIntValue());
		if (precisionLocation != null && precisionLocation.hasAccuracy())
			v.put("accuracy", precisionLocation.getAccuracy());
		else
			v.putNull("accuracy");
		if (id < 0)
			id = (int) db.insert("pois", null, v);
		else
			db.update("pois", v, "_id = ?", new String[] { String.valueOf(id) });
	}
}
