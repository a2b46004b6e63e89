/*
 * Checks the computer tool's figures and charts as fixes arrive while a track records, and what a
 * computer left with back does with a later fix. The figures and charts are fragments looked up by
 * tag. Fixes come from CompassTest.fix, one minute apart.
 */
package com.welvavex.outdoors.backpacker.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.backpackerlib.R;

@RunWith(RobolectricTestRunner.class)
public class ComputerTest {
	private ComputerActivity computer;

	private View view(String fragment) {
		return computer.getSupportFragmentManager().findFragmentByTag(fragment).getView();
	}

	private String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void figuresAndChartsFollowFixesWhileRecording() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		computer = Robolectric.buildActivity(ComputerActivity.class).setup().get();
		computer.toggleTrackClicked(null);
		CompassTest.fix(45, -75, 100);
		CompassTest.fix(45.001, -75, 110);
		View distance = ((ViewGroup) view("toolfragment")).getChildAt(0);
		// Two fixes 0.001° of latitude apart are about 111 m, shown as 0.11 km; over one minute
		// that is 111 m / 60 s, about 1.85 m/s or 6.7 km/h, the top speed shown once item 3 is
		// picked.
		assertEquals("Distance\n0.11 km", text(distance));
		distance.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals("Top speed\n6.7 km/h", text(distance));

		computer.leftClicked(null);
		// The height chart spans the fixes' altitudes over their time; the third fix stretches it
		// to 130 m over two minutes, and the speed chart then covers 0.22 km.
		assertEquals("Elevation 100 to 110 m over 01:00", text(view("heightfragment")));
		CompassTest.fix(45.002, -75, 130);
		assertEquals("Elevation 100 to 130 m over 02:00", text(view("heightfragment")));
		computer.findViewById(R.id.speed_toggle).performClick();
		assertEquals("Speed 6.7 to 6.7 km/h over 0.22 km", text(view("speedfragment")));
	}

	@Test
	public void aComputerLeftWithBackIsToldNoMoreFixes() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<ComputerActivity> controller = Robolectric.buildActivity(ComputerActivity.class).setup();
		controller.get().toggleTrackClicked(null);
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		CompassTest.fix(45, -75, 100);
		// The activity is destroyed before the fix, and the recording trip's first track holds
		// exactly that one point.
		assertEquals(1, ((OutdoorsApplication) RuntimeEnvironment.getApplication()).getRecordingTrip().getTracks().get(0).getPoints().size());
	}
}
