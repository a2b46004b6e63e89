/*
 * Checks the compass tool's heading and go-to-point readout by feeding it simulated sensor events
 * and location fixes under Robolectric. open grants the location permission, builds the activity
 * and sends a first fix at 45, -75, so a position is known before any test runs. fix is static and
 * ComputerTest uses it too. Each test reads the tool's output as the text of one view.
 */
package com.welvavex.outdoors.backpacker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.mobile.android.dialogs.DialogGotoPoint;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	/**
	 * The declination the tests expect for true north at the first fix's place, computed with the
	 * same platform class.
	 */
	private static final float DECLINATION = new GeomagneticField(45, -75, 0, 1000000000000L).getDeclination();
	private CompassActivity compass;

	@Before
	public void open() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
		fix(45, -75, 0);
	}

	/**
	 * Shared by every caller of fix and never reset, so each fix is stamped one minute after the
	 * one before, across all tests.
	 */
	private static long time = 1000000000000L;

	static void fix(double lat, double lon, double alt) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setTime(time += 60000);
		// The same instant as the millisecond time, multiplied by a million to give nanoseconds.
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text() {
		return ((TextView) compass.findViewById(R.id.compassfragment)).getText().toString();
	}

	@Test
	public void sensorEventsTurnTheHeadingFromTrueOrMagneticNorth() {
		SensorManager sm = (SensorManager) compass.getSystemService(Context.SENSOR_SERVICE);
		// Flat with north to its left: its top faces east
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] { 0, 0, 9.81f }).build());
		// The field points along minus x and down, so magnetic north lies to the device's left and
		// its top faces east: 90° magnetic, and 90 plus the declination from true north.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[] { -20, 0, -40 }).build());
		assertEquals(String.format("%.0f° from true north", 90 + DECLINATION), text());
		compass.toggleNorthClicked(null);
		assertEquals("90° from magnetic north", text());
		compass.NavUpButtonClicked(null);
		// Leaving with up unregisters the compass helper from the sensor manager.
		assertFalse(shadowOf(sm).hasListener(AndroidCompassHelper.getInstance()));
	}

	@Test
	public void goToPointShowsItsBearingAndDistanceUntilNavigationIsCleared() {
		compass.leftClicked(null);
		Intent request = shadowOf(compass).getNextStartedActivityForResult().intent;
		DialogGotoPoint dialog = Robolectric.buildActivity(DialogGotoPoint.class, request).setup().get();
		enter(dialog, "", "0");
		enter(dialog, "45", "-181");
		// A longitude of -181, outside -180 to 180, shows the invalid toast and the dialog stays
		// open.
		assertEquals(dialog.getString(R.string.goto_invalid), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());
		enter(dialog, "45", "-75.03");
		shadowOf(compass).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// Camp lies due west of 45, -75: 0.03° of longitude at latitude 45 is about 0.03 × 111.3
		// km × cos 45°, near 2.36 km, shown as 2.37 km; from magnetic north the bearing becomes
		// 270 minus the declination.
		assertTrue(text().endsWith("\n\nCamp\nBearing 270°, 2.37 km away"));
		compass.toggleNorthClicked(null);
		assertTrue(text().endsWith(String.format("Camp\nBearing %.0f°, 2.37 km away", 270 - DECLINATION)));

		compass.clearClicked(null);
		// The clear takes effect once the main looper runs, after which the target is gone from
		// the text.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(text().contains("Camp"));
	}

	private static void enter(DialogGotoPoint dialog, String lat, String lon) {
		((EditText) dialog.findViewById(R.id.goto_name)).setText("Camp");
		((EditText) dialog.findViewById(R.id.goto_latitude)).setText(lat);
		((EditText) dialog.findViewById(R.id.goto_longitude)).setText(lon);
		dialog.okClicked(null);
	}

	@Test
	public void nearTargetsShowMetresAndReachingEndsNavigation() {
		compass.leftClicked(null);
		// The result is built by hand, without the dialog; 0.0003° of latitude north is about 33 m
		// at bearing 0, shown in metres. The fix at 45.0002 leaves the target about 11 m away, and
		// navigation ends.
		shadowOf(compass).receiveResult(shadowOf(compass).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("name", "Hut").putExtra("latitude", 45.0003).putExtra("longitude", -75.0));
		assertTrue(text().endsWith("Hut\nBearing 0°, 33 m away"));
		fix(45.0002, -75, 0);
		assertFalse(text().contains("Hut"));
	}
}
