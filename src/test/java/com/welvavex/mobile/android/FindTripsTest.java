/*
 * Exercises Find Trips against a stub web service. The first test registers a user, opens a #bear
 * search link that fills in and runs the search, types a second search whose row opens trip
 * details, then stops the server and checks that the earlier matches still show while the status
 * line reports the failed sync. The second test checks that a blank search does nothing and a real
 * one without a login opens the login screen with a message. search() types and clicks; listed()
 * polls the list while idling the main looper.
 */
package com.welvavex.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.mobile.android.login.LoginRegisterActivity;
import com.welvavex.mobile.config.ConfigurationManager;

import stub.server.WebService;

/** Find Trips searches the other users' trips by name. */
@RunWith(RobolectricTestRunner.class)
public class FindTripsTest {
	private WebService server;

	@After
	public void stopServer() {
		// The second test starts no server, so the field may still be null.
		if (server != null)
			server.stop();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void search(FindTripsActivity screen, String text) {
		((EditText) screen.findViewById(R.id.search_text)).setText(text);
		screen.findViewById(R.id.search_button).performClick();
	}

	// Waits for the sync to list the trip named first on top; gives the names listed.
	private static String listed(FindTripsActivity screen, String first) throws Exception {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		String names = "";
		// Up to 50 passes 100 ms apart, about five seconds, idling the main looper each time so
		// posted results reach the list; it stops once the first name matches.
		for (int i = 0; i < 50 && !names.startsWith(first); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// Rebuilt on every pass from column 1 of each row's cursor and joined with ";", e.g.
			// "Bear Lake Loop;" for one row.
			names = "";
			for (int row = 0; row < list.getCount(); row++)
				names += ((Cursor) list.getItemAtPosition(row)).getString(1) + ";";
		}
		// After a timeout the last names are still returned, so the caller's assertEquals shows
		// what was listed.
		return names;
	}

	@Test
	public void linkAndButtonListMatchingTripsThatOpenTheirDetails() throws Exception {
		server = new WebService(0, "stubs/webservice-data.json");
		ConfigurationManager.serverUrl.set("http://127.0.0.1:" + server.getPort() + "/");
		LoginRegisterActivity login = open(LoginRegisterActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_name)).setText("ann");
		((EditText) login.findViewById(R.id.login_email)).setText("ann@example.org");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		// Registering logs ann in for the searches below; without it a search opens the login
		// screen, as the second test shows.
		login.registerClicked(null);

		Activity links = open(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("welvavex://app/Search/#bear")));
		// The intent the link activity started carries the search text, here "bear".
		FindTripsActivity screen = open(FindTripsActivity.class, shadowOf(links).getNextStartedActivity());
		assertEquals("bear", ((EditText) screen.findViewById(R.id.search_text)).getText().toString());
		assertEquals("Bear Lake Loop;", listed(screen, "Bear Lake Loop"));

		search(screen, "angels");
		assertEquals("Angels Landing;", listed(screen, "Angels Landing"));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Clicks row 0 with its adapter id, as a tap on the first row would.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		Activity details = open(TripDetailsActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("Angels Landing", ((TextView) details.findViewById(R.id.trip_name)).getText().toString());

		// The last sync's matches show at once, and a failed sync says so.
		server.stop();
		// The earlier bear match is read at row 0 at once, before any wait, while the failed sync
		// is awaited below.
		search(screen, "bear");
		assertEquals("Bear Lake Loop", ((Cursor) list.getItemAtPosition(0)).getString(1));
		TextView status = (TextView) screen.findViewById(R.id.sync_status);
		// The same five-second poll as listed(), waiting on the status line instead.
		for (int i = 0; i < 50 && !status.getText().toString().startsWith("Trip sync failed"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(status.getText().toString().startsWith("Trip sync failed"));
	}

	@Test
	public void searchingWithNobodyLoggedInOpensTheLoginScreen() {
		// A null intent opens the screen with no extras.
		FindTripsActivity screen = open(FindTripsActivity.class, null);
		// A blank search starts nothing, not even the login screen.
		search(screen, " ");
		assertNull(shadowOf(screen).getNextStartedActivity());
		search(screen, "bear");
		Activity login = open(LoginRegisterActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("Log in or register to search trips.", ((TextView) login.findViewById(R.id.login_message)).getText().toString());
	}
}
