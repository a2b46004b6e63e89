package com.welvavex.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.welvavex.mobile.android.map.MapPackManager;
import com.welvavex.mobile.android.map.MapPackRegionSelectActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.android.MainPageActivity;
import com.welvavex.outdoors.backpacker.android.MyTripsActivity;
import com.welvavex.outdoors.backpacker.android.SettingsActivity;
import com.welvavex.outdoors.backpacker.android.TripReviewActivity;
import com.welvavex.outdoors.backpacker.tools.MapActivity;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.RecordingService;

/**
 * The outdoors app: its settings, database, screens, recording trip and guide trip.
 */
public class OutdoorsApplication extends WelvavexBaseApplication {
	// Sent when a GPS fix comes or goes.
	public static final String BROADCAST_GPS_STATUS = "com.welvavex.mobile.android.BROADCAST_GPS_STATUS";

	private boolean initialized = false;
	private Trip recordingTrip;
	private ActivityRecorder activityRecorder;
	private Location lastFix;
	// 0 asks for no fixes unless a trip records; 1 asks for GPS fixes.
	private int trackMode = 0;
	private boolean listening = false;
	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location fix) {
			lastFix = fix;
			if (activityRecorder != null)
				activityRecorder.onNewFix(fix);
			checkNavTargetReached(fix);
			LocalBroadcastManager.getInstance(OutdoorsApplication.this).sendBroadcast(new Intent(BROADCAST_GPS_STATUS));
		}

		public void onProviderDisabled(String provider) {
			lastFix = null;
			if (activityRecorder != null)
				activityRecorder.onGpsLost();
			LocalBroadcastManager.getInstance(OutdoorsApplication.this).sendBroadcast(new Intent(BROADCAST_GPS_STATUS));
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ConfigurationManager.init(this);
		// A trip that was recording when the app stopped goes on recording.
		long tripId = ConfigurationManager.currentlyRecordingTripId.get();
		if (tripId != -1) {
			recordingTrip = Trip.load(DatabaseHelper.db(this), (int) tripId);
			if (recordingTrip != null)
				setActivityRecorder(new ActivityRecorder(recordingTrip.getActivity(), recordingTrip, this));
			else
				ConfigurationManager.currentlyRecordingTripId.set(-1);
		}
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public SharedPreferences getSettings() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public Class<?> getMainActivityClass() {
		return MainPageActivity.class;
	}

	public Class<?> getMapActivityClass() {
		return MapActivity.class;
	}

	public Class<?> getMyTripsActivityClass() {
		return MyTripsActivity.class;
	}

	public Class<?> getTripReviewActivityClass() {
		return TripReviewActivity.class;
	}

	public Class<?> getMapPackRegionSelectClass() {
		return MapPackRegionSelectActivity.class;
	}

	public Class<?> getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	/**
	 * Stops asking for GPS fixes unless a trip records; true when it did.
	 */
	public static boolean trySwitchingToTheMostPowerSavingLocationTrackMode() {
		OutdoorsApplication app = (OutdoorsApplication) getInstance();
		if (app.isRecording())
			return false;
		app.setLocationTrackMode(0);
		return true;
	}

	public void setLocationTrackMode(int mode) {
		trackMode = mode;
		updateLocationRequests();
	}

	/**
	 * The newest GPS fix, or null while there is none.
	 */
	public Location getLastFix() {
		return lastFix;
	}

	public void updateLocationRequests() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean wanted = trackMode > 0 || isRecording();
		if (wanted && !listening)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
		else if (!wanted && listening)
			lm.removeUpdates(locationListener);
		listening = wanted;
	}

	/**
	 * The trip being recorded, or null.
	 */
	public Trip getRecordingTrip() {
		return recordingTrip;
	}

	public void setRecordingTrip(Trip trip) {
		recordingTrip = trip;
	}

	@Override
	public Trip getInMemRecordingTrip() {
		return recordingTrip;
	}

	public ActivityRecorder getActivityRecorder() {
		return activityRecorder;
	}

	/**
	 * Makes the recorder the one fixes go to; with a recorder the recording service runs.
	 */
	public void setActivityRecorder(ActivityRecorder recorder) {
		activityRecorder = recorder;
		if (recorder != null)
			startService(new Intent(this, RecordingService.class));
		updateLocationRequests();
	}

	/**
	 * Whether fixes are being recorded now; false while the recording trip is paused.
	 */
	public boolean isRecording() {
		return activityRecorder != null && activityRecorder.isRecording();
	}

	/**
	 * Whether there is a recording trip, paused or not.
	 */
	public boolean tripActive() {
		return recordingTrip != null;
	}

	private Trip guideTrip;

	/**
	 * The trip shown as the guide, or null; its id is kept in the settings across starts.
	 */
	public Trip guideTrip() {
		int id = getSettings().getInt("guide_trip_id", -1);
		if (guideTrip == null && id != -1)
			guideTrip = Trip.load(DatabaseHelper.db(this), id);
		return guideTrip;
	}

	public void setGuideTrip(Trip trip) {
		guideTrip = trip;
		getSettings().edit().putInt("guide_trip_id", trip.getId()).commit();
	}

	public void resetGuideTrip() {
		guideTrip = null;
		getSettings().edit().remove("guide_trip_id").commit();
	}

	private final MapPackManager mapPackManager = new MapPackManager();

	public MapPackManager getMapPackManager() {
		return mapPackManager;
	}

	public boolean openMapCacheTool(Context context, int tripId) {
		context.startActivity(new Intent(context, getMapPackRegionSelectClass()).putExtra("tripId", tripId));
		return true;
	}
}
