/*
 * Trip recording state lives in the OutdoorsApplication (recording trip and recorder) and in
 * ConfigurationManager's currentlyRecordingTripId; toggleTracking and closeActiveTrip keep those,
 * the RecordingService and the GPS requests in step. Each time a screen shows, onResume sets its
 * track mode, hooks the recorder's listener to it and refreshes the GPS indicator and every
 * TripDetailsFragment; onPause unhooks the listener again. The edit and delete flows share the
 * activeTrip, activeTrack, selectedRoute and activePoi fields: a subclass or setActivePoi fills
 * them before showAlertDialog's confirm or a dialog result reaches onActivityResult. The empty
 * protected methods are hooks that subclasses override.
 */
package com.welvavex.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.View;

import com.welvavex.mobile.android.fragment.TripDetailsFragment;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.PrecisionLocation;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.RecordingListener;
import com.welvavex.outdoors.gpsapp.tracking.RecordingService;

/**
 * Base of the screens that record, show and edit trips.
 */
public class TrackingBaseActivity extends OutdoorsBaseActivity {
	/**
	 * The trip and items that the confirm dialog and the edit results act on; they must be set
	 * before those run, since neither checks them for null.
	 */
	protected Trip activeTrip;
	protected Track activeTrack;
	protected Route selectedRoute;
	protected PointOfInterest activePoi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until onDestroy, GPS status broadcasts from the application's location listener reach
		// broadcastReceived.
		registerForLocalBroadcast(OutdoorsApplication.BROADCAST_GPS_STATUS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With mode 0 and no trip recording, updateLocationRequests removes the GPS listener, so a
		// screen that needs fixes must return more than 0 from defaultTrackMode.
		getOutdoorsApplication().setLocationTrackMode(defaultTrackMode());
		// onPause cleared the recorder's listener, so a recorder still set, including one the
		// application rebuilt at start for a trip recorded before, gets this screen again.
		if (getOutdoorsApplication().getActivityRecorder() != null)
			registerRecordingListener(getOutdoorsApplication().getActivityRecorder());
		updateGPSIndicator();
		// Trip details refresh here because recordingUpdate did not reach them while the screen
		// was paused.
		tripEdited();
	}

	/**
	 * A screen that no longer shows is told of no more fixes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (getOutdoorsApplication().getActivityRecorder() != null)
			getOutdoorsApplication().getActivityRecorder().setRecordingListener(null);
	}

	@Override
	protected void broadcastReceived(Context context, String action, Intent intent) {
		super.broadcastReceived(context, action, intent);
		if (OutdoorsApplication.BROADCAST_GPS_STATUS.equals(action))
			updateGPSIndicator();
	}

	// -- recording

	/**
	 * Starts recording a new trip when none records, pauses a recording one, and goes on with a
	 * paused one.
	 */
	public void toggleTracking() {
		OutdoorsApplication app = getOutdoorsApplication();
		ActivityRecorder recorder = app.getActivityRecorder();
		// No recorder means no trip is open; the new trip is saved first so it has an id to store
		// in currentlyRecordingTripId, which the application's onCreate uses to reload the trip
		// after a restart.
		if (recorder == null) {
			long now = System.currentTimeMillis();
			// The name carries the start time to the minute, so two trips started in the same
			// minute get the same name.
			Trip trip = new Trip("Trip " + DateFormat.format("yyyy-MM-dd HH:mm", now), 0, now);
			trip.save(DatabaseHelper.db(this));
			app.setRecordingTrip(trip);
			ConfigurationManager.currentlyRecordingTripId.set(trip.getId());
			recorder = new ActivityRecorder(trip.getActivity(), trip, this);
			// This starts RecordingService and lets updateLocationRequests ask for GPS fixes once
			// the recorder records.
			app.setActivityRecorder(recorder);
			createdTrip();
			onNewRecordingTripCreated();
			registerRecordingListener(recorder);
			onTrackingStarted();
		} else if (recorder.isRecording()) {
			// After pause isRecording is false, so updateLocationRequests drops GPS updates unless
			// the screen's track mode is above 0.
			recorder.pause();
			app.updateLocationRequests();
			onTrackingPaused();
		} else {
			recorder.start();
			app.updateLocationRequests();
			onTrackingStarted();
		}
	}

	/**
	 * Saves a point of interest at the last GPS fix into the recording trip.
	 */
	public void markWaypoint() {
		Trip trip = getOutdoorsApplication().getRecordingTrip();
		Location fix = getOutdoorsApplication().getLastFix();
		// Without a fix there is no position to save, and without a recording trip there is
		// nothing to add it to.
		if (trip == null || fix == null) {
			showToast(R.string.waypoint_needs_fix_and_trip);
			return;
		}
		// Names count on from the trip's points: a trip with 3 points gets "Waypoint 4"; a fix
		// without accuracy stores NaN.
		PointOfInterest poi = new PointOfInterest("Waypoint " + (trip.getPointsOfInterest().size() + 1), fix.getLatitude(), fix.getLongitude(),
			fix.getAltitude(), fix.getTime(), new PrecisionLocation(PrecisionLocation.Mode.GPS.getIntValue(), fix.hasAccuracy() ? fix.getAccuracy() : Float.NaN));
		// The lock covers both the add and the save, and finally releases it even if the save
		// throws.
		trip.writeLock();
		try {
			trip.getPointsOfInterest().add(poi);
			trip.save(DatabaseHelper.db(this));
		} finally {
			trip.writeUnlock();
		}
		tripEdited();
		showToast(R.string.waypoint_saved);
	}

	/**
	 * Asks whether to close the recording trip; yes closes it.
	 */
	public void showCloseTripPrompt() {
		Trip trip = getOutdoorsApplication().getRecordingTrip();
		// With no recording trip the prompt never shows.
		if (trip == null)
			return;
		new AlertDialog.Builder(this)
			.setTitle(R.string.close_trip)
			.setMessage(getString(R.string.close_trip_message, trip.getName()))
			.setPositiveButton(R.string.close_trip, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					closeActiveTrip();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	/**
	 * Closing from the prompt passes false for remote.
	 */
	protected void closeActiveTrip() {
		closeActiveTrip(false);
	}

	/**
	 * Stops recording; the trip stays saved and nothing records afterwards.
	 */
	public void closeActiveTrip(boolean remote) {
		OutdoorsApplication app = getOutdoorsApplication();
		// The recorder is paused before it is dropped; setActivityRecorder(null) then re-evaluates
		// GPS requests, which stop unless the track mode asks for them.
		if (app.getActivityRecorder() != null)
			app.getActivityRecorder().pause();
		app.setActivityRecorder(null);
		app.setRecordingTrip(null);
		// Resetting the id to -1 keeps the application's onCreate from resuming this trip at the
		// next start.
		ConfigurationManager.currentlyRecordingTripId.set(-1);
		// setActivityRecorder(null) does not stop the service, so it is stopped here.
		stopTripRecordingService();
		onTrackingStopped();
		onRecordingTripClosed();
	}

	public void stopTripRecordingService() {
		stopService(new Intent(this, RecordingService.class));
	}

	/**
	 * Marks gps_indicator selected while there is a GPS fix.
	 */
	public void updateGPSIndicator() {
		// Layouts without gps_indicator are skipped.
		View indicator = findViewById(R.id.gps_indicator);
		if (indicator != null)
			indicator.setSelected(getOutdoorsApplication().getLastFix() != null);
	}

	/**
	 * The location track mode this screen asks for while it shows: 0 no fixes unless a trip records.
	 */
	protected int defaultTrackMode() {
		return 0;
	}

	/**
	 * toggleTracking calls createdTrip, onNewRecordingTripCreated and onTrackingStarted in that
	 * order for a new trip.
	 */
	protected void createdTrip() {
	}

	protected void onTrackingStarted() {
	}

	protected void onTrackingPaused() {
	}

	protected void onTrackingStopped() {
	}

	/**
	 * Shows each recorded fix in the trip details of this screen.
	 */
	protected void registerRecordingListener(ActivityRecorder recorder) {
		// Only recordingUpdate acts: each recorded update refreshes the trip details fragments.
		recorder.setRecordingListener(new RecordingListener() {
			@Override
			public void lapUpdate() {
			}

			@Override
			public void recordingUpdate() {
				tripEdited();
			}

			@Override
			public void gpsFoundUpdate() {
			}

			@Override
			public void gpsLostUpdate() {
			}

			@Override
			public void onNewPosition() {
			}
		});
	}

	protected void onRecordingTripClosed() {
	}

	protected void onNewRecordingTripCreated() {
	}

	protected void onActiveTripDeleted(String tripName, boolean remote) {
	}

	// -- trips

	protected void updateViews() {
	}

	// Whether a map may move the points' markers; the screens that only show a trip turn it off.
	protected boolean markerMove = true;

	public void setMarkerMove(boolean allow) {
		markerMove = allow;
	}

	public void setActivePoi(PointOfInterest poi, Trip trip, Object marker) {
		activePoi = poi;
		activeTrip = trip;
	}

	/**
	 * Asks to confirm deleting activeTrip's activeTrack (37), selectedRoute (102) or activePoi (34).
	 */
	public void showAlertDialog(final int id, int titleRes, int messageRes, int positiveRes, int negativeRes) {
		new AlertDialog.Builder(this)
			.setTitle(titleRes)
			.setMessage(messageRes)
			.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SQLiteDatabase db = DatabaseHelper.db(TrackingBaseActivity.this);
					// Any other id deletes nothing but still refreshes the trip details.
					if (id == 37)
						activeTrip.removeTrack(db, activeTrack);
					else if (id == 102)
						activeTrip.removeRoute(db, selectedRoute);
					else if (id == 34)
						activeTrip.removePointOfInterest(db, activePoi);
					tripEdited();
				}
			})
			.setNegativeButton(negativeRes, null)
			.show();
	}

	/**
	 * Saves the names, descriptions and position that DialogEditTrack (38), DialogEditRoute (103)
	 * and DialogPositionPrompt (17) return into activeTrip.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog leaves the items and the database unchanged.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == 38) {
			activeTrack.setName(data.getStringExtra("trackName"));
			activeTrack.setDescription(data.getStringExtra("trackDesc"));
		} else if (requestCode == 103) {
			selectedRoute.setName(data.getStringExtra("routeName"));
			selectedRoute.setDescription(data.getStringExtra("routeDesc"));
		} else if (requestCode == 17) {
			activePoi.setName(data.getStringExtra("extra_name"));
			activePoi.setDescription(data.getStringExtra("extra_desc"));
			// DialogPositionPrompt only returns RESULT_OK after both coordinates parse, so the 0
			// defaults apply only to a result without them.
			activePoi.setPosition(data.getDoubleExtra("extra_lat", 0), data.getDoubleExtra("extra_long", 0));
		} else {
			// Unknown request codes return before the save and refresh.
			return;
		}
		// This is the only save, so the edited track, route or point must belong to activeTrip for
		// the change to be stored.
		activeTrip.save(DatabaseHelper.db(this));
		tripEdited();
	}

	private void tripEdited() {
		// Every TripDetailsFragment attached to this screen is told the trip changed.
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (fragment instanceof TripDetailsFragment)
				((TripDetailsFragment) fragment).updatedTrip();
	}

	public void startSyncingTrips(boolean userRequested) {
		// syncTrips returns whether a sync began; only then does tripSyncStarted run, and the
		// Runnable later passes the manager and its sync status to tripSyncFinished.
		if (AndroidOnlineTripManager.getInstance().syncTrips(new Runnable() {
			public void run() {
				tripSyncFinished(AndroidOnlineTripManager.getInstance(), AndroidOnlineTripManager.getInstance().getSyncStatus());
			}
		}))
			tripSyncStarted();
	}

	protected void tripSyncStarted() {
	}

	protected void tripSyncFinished(Object object, String message) {
	}

	// -- login

	public void promptLoginRegister(int msg_resid) {
		// The message travels as a string resource id in "extra_message".
		startActivity(new Intent(this, com.welvavex.mobile.android.login.LoginRegisterActivity.class).putExtra("extra_message", msg_resid));
	}
}
