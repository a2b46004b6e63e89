package com.welvavex.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.outdoors.backpacker.android.MainPageActivity;
import com.welvavex.outdoors.backpacker.android.MyTripsActivity;
import com.welvavex.outdoors.backpacker.android.TripReviewActivity;
import com.welvavex.outdoors.backpacker.tools.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	private static Intent follow(String link, Class<?> screen) {
		DeepLinkingActivity links = Robolectric.buildActivity(DeepLinkingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		assertTrue(links.isFinishing());
		Intent opened = shadowOf(links).getNextStartedActivity();
		// The link is the assertion message, so a failure names the route that opened the wrong
		// screen.
		assertEquals(link, screen.getName(), opened.getComponent().getClassName());
		return opened;
	}

	@Test
	public void everyRouteOpensItsScreen() {
		assertTrue(follow("welvavex://app/TripMap", MapActivity.class).getBooleanExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", false));
		follow("welvavex://app/MyAccount", MyTripsActivity.class);
		// The -1 default would show a missing extra; 42 is read from the path segment after
		// ViewTrip.
		assertEquals(42, follow("welvavex://app/ViewTrip/42", TripReviewActivity.class).getIntExtra("tripId", -1));
		follow("welvavex://app/SDCards", OffTheGridMapsActivity.class);
		assertEquals(7, follow("welvavex://app/SDCards/7", OffTheGridMapsActivity.class).getIntExtra("purchaseId", -1));
		// The text after # arrives percent-decoded, so %20 becomes a space.
		assertEquals("Lost Lake", follow("welvavex://app/Search/#Lost%20Lake", FindTripsActivity.class).getStringExtra("searchString"));
		follow("welvavex://app/Help", MainPageActivity.class);
		// A maps link with no state opens the maps with no place picked.
		assertEquals(-1, follow("welvavex://app/MAPS", OffTheGridMapsActivity.class).getIntExtra(OffTheGridMapsActivity.EXTRA_VIEW_PLACE_ID, 0));

		// The intent from the link builds the real screen, so its extras reach FindTripsActivity
		// as a deep link delivers them.
		FindTripsActivity find = Robolectric.buildActivity(FindTripsActivity.class, follow("welvavex://app/Search", FindTripsActivity.class)).setup().get();
		assertEquals("Find Trips", ((TextView) find.findViewById(R.id.header_view)).getText().toString());
		// The tool view holds exactly one child.
		assertEquals(1, ((ViewGroup) find.findViewById(R.id.tool_view)).getChildCount());
	}
}
