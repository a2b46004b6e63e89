/*
 * Checks how the compass tool leads elsewhere: a dialog that jumps to another tool, the help menu
 * item and the navigation drawer. open builds a compass with an optional intent, and started reads
 * the class name of the next activity it started.
 */
package com.welvavex.outdoors.backpacker.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.mobile.android.HelpActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.outdoors.backpacker.android.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	private static CompassActivity open(Intent intent) {
		return Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
	}

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void jumpDialogOpensThePickedTool() {
		CompassActivity compass = open(null);
		compass.showDialog(6);
		// Dialog 6 shows a list; its item 2 starts the computer tool, and the compass finishes.
		shadowOf((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ComputerActivity.class.getName(), started(compass));
		assertTrue(compass.isFinishing());
	}

	@Test
	public void helpOpensTheToolsHelpOrTheGeneralHelpWhenNoToolAsks() {
		CompassActivity compass = open(null);
		RoboMenu menu = new RoboMenu(compass);
		compass.onCreateOptionsMenu(menu);
		// Menu item 1 opens the compass help, while help opened with no intent shows the general
		// help.
		compass.onOptionsItemSelected(menu.findItem(1));
		assertEquals(compass.getString(R.string.help_compass), helpText(shadowOf(compass).getNextStartedActivity()));
		assertEquals(compass.getString(R.string.help_general), helpText(null));
	}

	private static String helpText(Intent intent) {
		Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		return ((TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void drawerOpensThePickedScreenOnceClosed() {
		// The extra turns the navigation drawer on for this compass.
		CompassActivity compass = open(new Intent().putExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", true));
		DrawerLayout drawer = (DrawerLayout) compass.findViewById(R.id.drawer_layout);
		compass.NavDrawerButtonClicked(null);
		slide(drawer);
		shadowOf((ListView) compass.findViewById(R.id.left_drawer)).performItemClick(5);
		// Picking item 5 starts nothing while the drawer is open; settings starts only once it has
		// slid closed, and 5 is the drawer selection reported for the settings screen.
		assertNull(shadowOf(compass).getNextStartedActivity());
		slide(drawer);
		assertEquals(SettingsActivity.class.getName(), started(compass));
		assertEquals(5, WelvavexBaseApplication.getInstance().getCurrentNavDrawerSelection(Robolectric.buildActivity(SettingsActivity.class).get()));
	}

	// Steps the slide as drawing would
	private static void slide(DrawerLayout drawer) {
		// Each round moves the clock 100 ms and runs the drawer's scroll step, a second in all, so
		// the slide can finish.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawer.computeScroll();
		}
	}
}
