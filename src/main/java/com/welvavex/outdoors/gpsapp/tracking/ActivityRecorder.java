package com.welvavex.outdoors.gpsapp.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Records GPS fixes into a trip: each fix while recording becomes a track point, saved with the
 * trip's figures worked out again. Recording starts when the recorder is made; after a pause the
 * fixes go to a new track.
 */
public class ActivityRecorder {
	private final Trip trip;
	private final Context context;
	private RecordingListener listener;
	private boolean recording = true;
	private Track track;
	private boolean gpsFound = false;

	public ActivityRecorder(int activity, Trip trip, Context context) {
		this.trip = trip;
		this.context = context.getApplicationContext();
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecordingListener(RecordingListener listener) {
		this.listener = listener;
	}

	public void start() {
		recording = true;
	}

	public void pause() {
		recording = false;
		track = null;
	}

	/**
	 * Takes a GPS fix; while recording it is added to the trip.
	 */
	public void onNewFix(Location fix) {
		if (!gpsFound) {
			gpsFound = true;
			if (listener != null)
				listener.gpsFoundUpdate();
		}
		if (!recording)
			return;
		SQLiteDatabase db = DatabaseHelper.db(context);
		trip.writeLock();
		try {
			// A track deleted while it records takes no more fixes.
			if (track == null || !trip.getTracks().contains(track)) {
				track = new Track("Track " + (trip.getTracks().size() + 1));
				trip.getTracks().add(track);
				trip.save(db);
			}
			track.addPoint(db, fix);
			Trip.updateFields(trip);
			trip.save(db);
		} finally {
			trip.writeUnlock();
		}
		if (listener != null) {
			listener.onNewPosition();
			listener.recordingUpdate();
		}
	}

	public void onGpsLost() {
		gpsFound = false;
		if (listener != null)
			listener.gpsLostUpdate();
	}
}
