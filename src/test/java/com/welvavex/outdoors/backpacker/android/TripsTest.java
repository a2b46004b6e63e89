/*
 * Drives the trip screens under Robolectric against a stub web service, with trips written
 * straight into the app's database. Before each test a fresh stub starts, and the shared server
 * URL and username settings are pointed at it. Tests save trips with save, open screens with open,
 * and read or tap them through find, first and tapFirst. Sync runs off the main thread, so tests
 * that sync wait in awaitSync, which sleeps and drains the main looper until the status text
 * leaves its syncing state. Guide and recording state are then checked on the application object.
 */
package com.welvavex.outdoors.backpacker.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.TripDetailsActivity;
import com.welvavex.mobile.android.dialogs.DialogPositionPrompt;
import com.welvavex.mobile.android.map.MapPackRegionSelectActivity;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.tools.GuideTripActivity;
import com.welvavex.outdoors.backpacker.tools.MapActivity;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import stub.map.TripMapView;
import stub.server.WebService;

@RunWith(RobolectricTestRunner.class)
public class TripsTest {
	/**
	 * JUnit builds a new instance for each test, so app and db are fetched again for every test.
	 */
	private final OutdoorsApplication app = (OutdoorsApplication) RuntimeEnvironment.getApplication();
	private final SQLiteDatabase db = DatabaseHelper.db(app);
	private WebService server;

	@Before
	public void startServer() throws Exception {
		server = new WebService(0, "stubs/webservice-data.json");
		// The URL is built from the port the stub reports, so the app's sync requests reach this
		// stub.
		ConfigurationManager.serverUrl.set("http://127.0.0.1:" + server.getPort() + "/");
		ConfigurationManager.username.set("tester");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	// A saved trip with a track T1, a route R1 and a point P1.
	private Trip save(String name, long time) {
		Trip trip = new Trip(name, 1, time);
		trip.getTracks().add(new Track("T1"));
		// The track point is a blank Location at latitude 0 and longitude 0, so with P1 at 40,
		// -105 it sets the region box checked in
		// theMapsRegionHasTheGuideTripAndAPackNeedsMapCaching.
		trip.getTracks().get(0).getPoints().add(new Location("gps"));
		trip.getRoutes().add(new Route("R1"));
		trip.getPointsOfInterest().add(new PointOfInterest("P1", 40, -105, 0, 0, null));
		trip.save(db);
		return trip;
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Runs the activity through its create-to-resume lifecycle; intent may be null.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Depth-first search for the first TextView, buttons included, whose text equals text exactly.
	 * Children are visited in order and the search stops at the first hit. It returns null when
	 * nothing matches, which tests use to check that a row is gone.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		View found = null;
		for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++)
			found = find(((ViewGroup) view).getChildAt(i), text);
		return found;
	}

	private static String first(Activity screen) {
		Cursor c = (Cursor) ((ListView) screen.findViewById(android.R.id.list)).getItemAtPosition(0);
		// Column 1 of the first row holds the trip name, as listsSortsAndOpensTrips reads "Beta"
		// and then "Alpha" from it.
		return c.getString(1);
	}

	private static Intent tapFirst(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The click passes no view, only the row's id, and the screen's reaction is read as the
		// next started intent, which is null if nothing started.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String awaitSync(MyTripsActivity screen) throws Exception {
		TextView status = (TextView) screen.findViewById(R.id.sync_status);
		// Polls at most 50 times, 100 ms apart, about five seconds; idling the main looper each
		// round lets posted sync results update the status. On timeout the text still reads
		// Syncing, so the caller's assertion fails instead of hanging.
		for (int i = 0; i < 50 && status.getText().toString().startsWith("Syncing"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return status.getText().toString();
	}

	@Test
	public void listsSortsAndOpensTrips() {
		Trip alpha = save("Alpha", 1000);
		save("Beta", 2000);
		MyTripsActivity screen = open(MyTripsActivity.class, null);
		// Beta is newer, 2000 against 1000, and is listed first by default; after Name, A to Z is
		// picked and confirmed, Alpha leads.
		assertEquals("Beta", first(screen));
		screen.leftClicked(null);
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		find(sort.getWindow().getDecorView(), "Name, A to Z").performClick();
		sort.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alpha", first(screen));
		assertEquals(alpha.getId(), tapFirst(screen).getIntExtra("tripId", -1));
	}

	@Test
	public void syncBringsOtherUsersTripsToUseAsGuide() throws Exception {
		Trip mine = save("Mine", 1000);
		// Marking Mine as the recording trip makes this sync one of the active trip, which the
		// manager reports until the sync ends.
		ConfigurationManager.currentlyRecordingTripId.set(mine.getId());
		MyTripsActivity screen = open(MyTripsActivity.class, null);
		screen.rightClicked(null);
		assertTrue(AndroidOnlineTripManager.getInstance().isActiveTripBeingSynced());
		// The stub data holds two trips of other users; the one trip synced is Mine, which comes
		// back with a positive server id.
		assertEquals("Synced 1 trips; 2 trips of other users", awaitSync(screen));
		assertFalse(AndroidOnlineTripManager.getInstance().isActiveTripBeingSynced());
		assertTrue(Trip.load(db, mine.getId()).getServerId() > 0);
		// Cleared so the shared setting no longer names Mine as the recording trip.
		ConfigurationManager.currentlyRecordingTripId.set(-1);

		screen.selectedOther(null);
		shadowOf(Looper.getMainLooper()).idle();
		TripDetailsActivity details = open(TripDetailsActivity.class, tapFirst(screen));
		assertNotNull(find(details.getWindow().getDecorView(), "Angels Landing"));
		// The left button makes the other user's trip the guide and opens the map; the right
		// button on the guide's details clears it.
		details.leftClicked(null);
		assertEquals(MapActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		int guide = app.guideTrip().getId();
		assertEquals("Angels Landing", Trip.load(db, guide).getName());

		open(TripDetailsActivity.class, new Intent().putExtra("tripId", guide)).rightClicked(null);
		assertNull(app.guideTrip());
	}

	@Test
	public void othersListFillsOnSyncAndAnOtherUsersTripHasOneCopy() throws Exception {
		MyTripsActivity screen = open(MyTripsActivity.class, null);
		screen.selectedOther(null);
		shadowOf(Looper.getMainLooper()).idle();
		screen.rightClicked(null);
		// The others list stays empty until the sync fills it, so this waits for a first row,
		// again up to about five seconds.
		for (int i = 0; i < 50 && ((ListView) screen.findViewById(android.R.id.list)).getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TripDetailsActivity details = open(TripDetailsActivity.class, tapFirst(screen));
		details.createMapPack(null);
		// The map pack screen gets the id of a local copy; making the same trip the guide reuses
		// that copy, so the trips table ends with one row.
		int copy = shadowOf(details).getNextStartedActivity().getIntExtra("tripId", 0);
		details.leftClicked(null);
		assertEquals(copy, app.guideTrip().getId());
		details = open(TripDetailsActivity.class, tapFirst(screen));
		assertEquals(View.VISIBLE, details.findViewById(R.id.right_button).getVisibility());
		details.leftClicked(null);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "trips"));
		screen.selectedMine(null);
		shadowOf(Looper.getMainLooper()).idle();
		screen.rightClicked(null);
		// Nothing is uploaded, so the stored copy of the other user's trip does not count as one
		// of the user's trips.
		assertEquals("Synced 0 trips; 2 trips of other users", awaitSync(screen));
	}

	@Test
	public void theMapsRegionHasTheGuideTripAndAPackNeedsMapCaching() {
		open(TripReviewActivity.class, new Intent().putExtra("tripId", save("Guide", 1000).getId())).leftClicked(null);
		MapPackRegionSelectActivity select = open(MapPackRegionSelectActivity.class, null);
		// Latitudes 0 to 40 and longitudes -105 to 0 from the two points, printed as the lower
		// corner, then the upper one.
		assertEquals("Guide\n0.0000, -105.0000 - 40.0000, 0.0000", ((TextView) select.findViewById(R.id.region_text)).getText().toString());
		select.findViewById(R.id.create_map_pack).performClick();
		// Creating a pack from this screen opens the upgrade page.
		assertEquals(select.getString(R.string.upgrade_url), shadowOf(select).getNextStartedActivity().getDataString());
	}

	@Test
	public void syncWithTheServerStoppedReportsTheFailure() throws Exception {
		// With the stub stopped the request fails and the status reports it instead of staying in
		// its syncing state.
		server.stop();
		MyTripsActivity screen = open(MyTripsActivity.class, null);
		screen.rightClicked(null);
		assertTrue(awaitSync(screen).startsWith("Trip sync failed"));
	}

	@Test
	public void reviewContinuesRecordingTheTripOnce() {
		Intent intent = new Intent().putExtra("tripId", save("Hike", 1000).getId());
		TripReviewActivity screen = open(TripReviewActivity.class, intent);
		screen.rightClicked(null);
		assertEquals("Hike", app.getRecordingTrip().getName());
		assertEquals(MapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen = open(TripReviewActivity.class, intent);
		// A second start of the same trip only shows a toast, and the trip being recorded is
		// refused as guide, so no guide is set.
		screen.rightClicked(null);
		assertEquals("This trip is already being recorded.", ShadowToast.getTextOfLatestToast());
		screen.leftClicked(null);
		assertEquals("The trip being recorded cannot be the guide trip.", ShadowToast.getTextOfLatestToast());
		assertNull(app.guideTrip());
	}

	@Test
	public void guideTripShowsOnTheGuideToolAndTheMap() {
		app.setRecordingTrip(save("Now", 2000));
		open(TripReviewActivity.class, new Intent().putExtra("tripId", save("Guide", 1000).getId())).leftClicked(null);

		TripMapView map = (TripMapView) open(MapActivity.class, null).findViewById(R.id.trip_map);
		// With Now recording and Guide as the guide, the map lists the guide trip second.
		assertEquals("Guide", map.getTrips().get(1).getName());

		GuideTripActivity guide = open(GuideTripActivity.class, null);
		assertNotNull(find(guide.findViewById(R.id.guide_trip), "Guide"));
		guide.selectedMap(null);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.trip_map).getVisibility());
		// The right button clears the guide and brings back the no-guide panel.
		guide.rightClicked(null);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.no_guide_trip_info).getVisibility());
		assertNull(app.guideTrip());
	}

	@Test
	public void renamesAndDeletesTheTrackRouteAndPoint() throws Exception {
		Trip trip = save("Hike", 1000);
		TripReviewActivity screen = open(TripReviewActivity.class, new Intent().putExtra("tripId", trip.getId()));
		View root = screen.getWindow().getDecorView();
		String[] labels = { "Track: ", "Route: ", "Waypoint: " };
		for (int i = 0; i < 3; i++) {
			((ViewGroup) find(root, labels[i] + "TRP".charAt(i) + "1").getParent()).getChildAt(1).performClick();
			Intent edit = shadowOf(screen).getNextStartedActivity();
			// The edit intent names the prompt class, so the prompt is opened with that same
			// intent; latitude is changed for all three items but checked only on the waypoint.
			DialogPositionPrompt dialog = (DialogPositionPrompt) open(Class.forName(edit.getComponent().getClassName()).asSubclass(Activity.class), edit);
			((EditText) dialog.findViewById(R.id.edit_name)).setText("New");
			((EditText) dialog.findViewById(R.id.edit_lat)).setText("41.5");
			dialog.okClicked(null);
			// The prompt's result is handed back to the review screen by hand; the reloaded trip
			// below shows the changes were stored.
			shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		}
		Trip saved = Trip.load(db, trip.getId());
		assertEquals("New", saved.getTracks().get(0).getName());
		assertEquals("New", saved.getRoutes().get(0).getName());
		assertEquals(41.5, saved.getPointsOfInterest().get(0).getLatitude(), 0);

		for (int i = 0; i < 3; i++) {
			((ViewGroup) find(root, labels[i] + "New").getParent()).getChildAt(2).performClick();
			// Each delete asks for confirmation; once confirmed and the looper idled, the row is
			// gone, and after all three the reloaded trip has no track, route or waypoint.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(find(root, labels[i] + "New"));
		}
		saved = Trip.load(db, trip.getId());
		assertTrue(saved.getTracks().isEmpty() && saved.getRoutes().isEmpty() && saved.getPointsOfInterest().isEmpty());
	}
}
