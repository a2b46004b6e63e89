/*
 * Checks recording through the active trip tool and the main page: fixes, pausing, waypoints,
 * closing a trip, deleting the recording track, what leaving stops, and a restarted application.
 * startRecording builds the tool and turns recording on with its toggle. fix sends GPS fixes one
 * minute apart and moves the looper's clock with each one. Results are read both from the
 * application's in-memory recording trip and from the trip reloaded from the database.
 */
package com.welvavex.outdoors.backpacker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.android.MainPageActivity;
import com.welvavex.outdoors.backpacker.android.TripReviewActivity;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.RecordingService;
import com.welvavex.outdoors.navapple.android.WelvavexOutdoorsLEApplication;

import stub.billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	private OutdoorsApplication app;
	/**
	 * Per instance, so every test's fixes start from the same base time.
	 */
	private long time = 1700000000000L;

	@Before
	public void setUp() {
		app = (OutdoorsApplication) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private void fix(double lat, double lon, double alt) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setTime(time += 60000);
		// Fixes come a minute apart; the framework drops fixes that come faster than asked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// Read after the clock has moved, so the fix's elapsed time matches the clock the
		// framework checks.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Delivers the fix to its listeners before the caller reads the trip.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActiveTripActivity startRecording() {
		ActiveTripActivity tool = Robolectric.buildActivity(ActiveTripActivity.class).setup().get();
		tool.findViewById(R.id.toggle_track_button).performClick();
		return tool;
	}

	@Test
	public void theActiveTripToolRecordsFixesIntoATrip() {
		ActiveTripActivity tool = Robolectric.buildActivity(ActiveTripActivity.class).setup().get();
		// Before the toggle the tool shows its no-active-trip panel; turning recording on hides
		// it.
		assertEquals(View.VISIBLE, tool.findViewById(R.id.no_active_trip_info).getVisibility());

		tool.findViewById(R.id.toggle_track_button).performClick();
		assertTrue(((ToggleButton) tool.findViewById(R.id.toggle_track_button)).isChecked());
		assertEquals(View.GONE, tool.findViewById(R.id.no_active_trip_info).getVisibility());
		fix(40.0, -105.0, 2000);
		fix(40.001, -105.0, 2010);
		Trip trip = app.getRecordingTrip();
		// 0.001° of latitude is about 111 m, so one step gives about 111 m and two about 222 m,
		// within one metre.
		assertEquals(111, trip.getDistance(), 1);
		fix(40.002, -105.0, 2020);
		assertEquals(222, trip.getDistance(), 1);
		// Every fix is saved with the trip.
		assertEquals(222, Trip.load(DatabaseHelper.db(app), trip.getId()).getDistance(), 1);
		// After fixes have arrived, the GPS indicator is shown as selected.
		assertTrue(tool.findViewById(R.id.gps_indicator).isSelected());
	}

	@Test
	public void togglingAgainPausesAndResumingStartsASecondTrack() {
		ActiveTripActivity tool = startRecording();
		fix(40.0, -105.0, 2000);
		fix(40.001, -105.0, 2000);
		// The second toggle pauses: recording stops but the trip stays active, and the fix at 41.0
		// comes during the pause. Toggling again resumes into a second track instead of adding to
		// the first.
		tool.findViewById(R.id.toggle_track_button).performClick();
		assertFalse(app.isRecording());
		assertTrue(app.tripActive());
		fix(41.0, -105.0, 2000);
		tool.findViewById(R.id.toggle_track_button).performClick();
		fix(42.0, -105.0, 2000);
		fix(42.001, -105.0, 2000);
		Trip trip = app.getRecordingTrip();
		assertEquals(2, trip.getTracks().size());
	}

	@Test
	public void markingAWaypointSavesAPointAtTheLastFix() {
		ActiveTripActivity tool = startRecording();
		fix(40.0, -105.0, 2000);
		fix(40.5, -105.5, 2100);
		// The waypoint takes the last fix, 40.5, -105.5, and is stored with the trip.
		tool.findViewById(R.id.mark_button).performClick();
		Trip saved = Trip.load(DatabaseHelper.db(app), app.getRecordingTrip().getId());
		PointOfInterest poi = saved.getPointsOfInterest().get(0);
		assertEquals(40.5, poi.getLatitude(), 1e-9);
		assertEquals(-105.5, poi.getLongitude(), 1e-9);
	}

	@Test
	public void theActiveTripDetailsFollowFixesAndWaypoints() {
		ActivityController<ActiveTripActivity> controller = Robolectric.buildActivity(ActiveTripActivity.class).setup();
		controller.get().findViewById(R.id.toggle_track_button).performClick();
		fix(40.0, -105.0, 2000);
		fix(40.001, -105.0, 2010);
		assertTrue(stats(controller.get()).startsWith("Distance: 0.11 km"));
		// The fix at 40.002 arrives while the tool is stopped; after restart the distance includes
		// it at 0.22 km. Marking a waypoint then adds a second row after the track's.
		controller.pause().stop();
		fix(40.002, -105.0, 2020);
		controller.restart().resume();
		assertTrue(stats(controller.get()).startsWith("Distance: 0.22 km"));
		controller.get().findViewById(R.id.mark_button).performClick();
		assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.trip_items)).getChildCount());
	}

	private static String stats(ActiveTripActivity tool) {
		return ((TextView) tool.findViewById(R.id.trip_stats)).getText().toString();
	}

	@Test
	public void closingFromTheActiveTripToolShowsTheNoTripPanelAtOnce() {
		ActiveTripActivity tool = startRecording();
		tool.findViewById(R.id.mid_right_button).performClick();
		// Confirming the close prompt shows the no-trip panel at once and hides the close button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tool.findViewById(R.id.no_active_trip_info).getVisibility());
		assertEquals(View.INVISIBLE, tool.findViewById(R.id.mid_right_button).getVisibility());
	}

	@Test
	public void fixesAfterDeletingTheRecordingTrackGoToANewTrack() {
		Activity screen = startRecording();
		fix(40.0, -105.0, 2000);
		// Deleted on the active trip tool, then on the trip review of the recording trip.
		for (int i = 0; i < 2; i++) {
			((ViewGroup) ((ViewGroup) screen.findViewById(R.id.trip_items)).getChildAt(0)).getChildAt(2).performClick();
			// Once the track's row is deleted and confirmed, the next fix starts a new track, so
			// the stored and in-memory trips each hold one track with one point. The second round
			// repeats this on the review screen of the recording trip.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			fix(40.001, -105.0, 2000);
			assertEquals(1, Trip.load(DatabaseHelper.db(app), app.getRecordingTrip().getId()).getTracks().get(0).getPoints().size());
			assertEquals(1, app.getRecordingTrip().getTracks().size());
			screen = Robolectric.buildActivity(TripReviewActivity.class, new Intent().putExtra("tripId", app.getRecordingTrip().getId())).setup().get();
		}
	}

	@Test
	public void theMainPageShowsTheRecordingTripAndClosesItThroughThePrompt() {
		startRecording();
		fix(40.0, -105.0, 2000);
		Trip trip = app.getRecordingTrip();
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		assertEquals("Recording: " + trip.getName(), ((TextView) main.findViewById(R.id.activeTripName)).getText().toString());

		// Confirming the stop prompt ends the trip: the recording id goes back to -1, the name is
		// cleared and the button hidden, while the trip stays stored.
		main.findViewById(R.id.stopActiveTripButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getRecordingTrip());
		assertFalse(app.isRecording());
		assertEquals(-1, ConfigurationManager.currentlyRecordingTripId.get());
		assertEquals("", ((TextView) main.findViewById(R.id.activeTripName)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.stopActiveTripButton).getVisibility());
		assertNotNull(Trip.load(DatabaseHelper.db(app), trip.getId()));
		// New fixes no longer go to the closed trip.
		fix(40.1, -105.0, 2000);
		// Only the fix at 40.0 is on the closed trip's track.
		assertEquals(1, Trip.load(DatabaseHelper.db(app), trip.getId()).getTracks().get(0).getPoints().size());
	}

	@Test
	public void leavingWithUpStopsFixesTheCompassAndBillingUnlessATripRecords() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Robolectric.buildActivity(MainPageActivity.class).setup();
		CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
		assertFalse(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
		assertTrue(BillingService.isConnected());
		// With no trip recording, leaving the compass with up removes location and sensor
		// listeners, disconnects billing and stops the recording service.
		compass.findViewById(R.id.nav_up_button).performClick();
		assertTrue(compass.isFinishing());
		assertTrue(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
		assertFalse(BillingService.isConnected());
		assertEquals(RecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Back on the main page leaves a recording trip going.
		startRecording();
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With a trip recording, back on the main page keeps location updates and stops no
		// service.
		assertFalse(shadowOf(lm).getRequestLocationUpdateListeners().isEmpty());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void aRestartedAppGoesOnRecordingTheSameTrip() {
		startRecording();
		int id = app.getRecordingTrip().getId();
		// A new application instance on the same base context, created again, goes on with the
		// same trip, holds it as its in-memory trip and is recording.
		OutdoorsApplication restarted = new WelvavexOutdoorsLEApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertEquals(id, restarted.getRecordingTrip().getId());
		assertSame(restarted.getRecordingTrip(), restarted.getInMemRecordingTrip());
		assertTrue(restarted.isRecording());
		assertTrue(restarted.tripActive());
	}
}
