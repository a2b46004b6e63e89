/*
 * Sends a URI opened from outside the app to one of its screens, then finishes itself. It
 * lowercases the whole data string and tests substrings in a fixed order, so the first branch that
 * matches wins. IDs, map place parts and search text are read from the original Uri or data
 * string, so they keep their case. A trip or SD card ID that fails to parse, a failed search
 * decode, and an unmatched URI each open the main activity instead.
 */
package com.welvavex.mobile.android;

import android.content.Intent;
import android.os.Bundle;

import com.welvavex.mobile.android.inapp.PlacesManager;
import com.welvavex.mobile.debug.Debug;

import java.net.URLDecoder;
import java.util.List;

public class DeepLinkingActivity extends OutdoorsBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The intent is started from outside the app. It has a data uri but no extras.
        //
        // Handled paths:
        //
        // /TripMap
        // /Search
        // /Search/#SearchStringHere
        // /MyAccount
        // /ViewTrip/###
        // /SDCards
        // /SDCards/###
        // /MAPS/INDEX
        // /MAPS/[state]/[type]/[name]

    	Intent intent = getIntent();
    	Debug.debugWrite("*** Intent data: " + intent.getData());

        // This is null when the intent has no data URI. In that case nothing is started and the
        // activity stays open.
        String uriString = intent.getDataString();
        if (uriString != null) {
        	Intent it;
        	// Lowercasing makes only the substring tests below case-insensitive. The test runs
        	// over the whole string, including scheme, host and fragment, not just the path.
        	uriString = uriString.toLowerCase();
        	
        	// Proper order is important here!

        	if (uriString.contains("tripmap") && !uriString.contains("tripid")) {
        		// A URI that holds both "tripmap" and "tripid" skips this branch and falls through
        		// to the tests below.
        		it = new Intent(this, getOutdoorsApplication().getMapActivityClass());
        		if (WelvavexBaseApplication.getInstance().isTOApp()) { 
        			it.putExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", true); 
        			// In that app the map opens as a fresh task, with any activities above it
        			// cleared.
        			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        		}
            	startActivity(it);

        	} else if (uriString.contains("myaccount")) {
        		it = new Intent(this, getOutdoorsApplication().getMyTripsActivityClass());
            	startActivity(it);

        	} else if (uriString.contains("viewtrip")) {
        		// For /ViewTrip/123 this gives "123" and tripId 123. A null or non-numeric segment
        		// throws NumberFormatException, which the catch turns into the main activity.
        		String lastSegment = intent.getData().getLastPathSegment();
        		try {
        			int tripId = Integer.parseInt(lastSegment);
        			it = new Intent(this, getOutdoorsApplication().getTripReviewActivityClass());
        			it.putExtra("tripId", tripId);
        			startActivity(it);
        		} catch (Exception e) {
                	startActivity(new Intent(this, getOutdoorsApplication().getMainActivityClass()));
        		}

        	} else if (uriString.endsWith("sdcards")) {
                // endsWith matches a bare /SDCards. /SDCards/42 fails this test and reaches the
                // next branch, which reads purchaseId 42.
                it = new Intent(this, OffTheGridMapsActivity.class);
                startActivity(it);

        	} else if (uriString.contains("sdcards")) {
        		String lastSegment = intent.getData().getLastPathSegment();
        		try {
        			int purchaseId = Integer.parseInt(lastSegment);
                    it = new Intent(this, OffTheGridMapsActivity.class);
                    it.putExtra("purchaseId", purchaseId);
                    startActivity(it);
        		} catch (Exception e) {
                	startActivity(new Intent(this, getOutdoorsApplication().getMainActivityClass()));
        		}

        	} else if (uriString.contains("maps") && uriString.contains("index")) { // NOTE: The following "maps" case will trigger for this. So the order is important!
        		it = new Intent(this, OffTheGridMapsActivity.class);
        		startActivity(it);

        	} else if (uriString.contains("maps")) {
                List<String> pathSegments = intent.getData().getPathSegments();

                String searchType;
                // Segments keep their original case; index 0 is "maps" itself. For
                // /MAPS/Colorado/County/El_Paso, state is "Colorado" and mapPackName is "El Paso".
                String state = pathSegments.size() > 1 ? pathSegments.get(1).replace("_", " ") : ""; // state name
                // A state-only link has no name segment
                String mapPackName = pathSegments.size() > 3 ? pathSegments.get(3).replace("_", " ") : "";
                String placeCode;
                if (pathSegments.size() > 2) {
                	String mbType = pathSegments.get(2);
                    if (mbType.equalsIgnoreCase("County")) {
                    	searchType = "County";
                        // That example gives "Colorado|El Paso County" with searchType "County".
                        placeCode = state + "|" + mapPackName + " County";
                    } else if (mbType.equalsIgnoreCase("NationalPark")) {
                    	searchType = "NationalPark";
                        placeCode = state + "|" + mapPackName + " National Park";
                    } else if (mbType.equalsIgnoreCase("Wilderness")) {
                    	// Wilderness links share the NationalPark search type; only the place code
                    	// suffix differs.
                    	searchType = "NationalPark";
                        placeCode = state + "|" + mapPackName + " Wilderness";
                    } else {
                    	// An unknown type segment is treated like a state-only link.
                    	searchType = "State";
                    	placeCode = state;
                    }
                } else {
                	searchType = "State";
                	placeCode = state;
                }
                
                // The place code built above, such as "Colorado" or "Colorado|El Paso County", is
                // looked up here to get the place ID passed on.
                int placeId = PlacesManager.getInstance().getPlaceIdForPlaceCode(placeCode);
                
                it = new Intent(this, OffTheGridMapsActivity.class);
                it.putExtra(OffTheGridMapsActivity.EXTRA_VIEW_SEARCH_TYPE, searchType);
                it.putExtra(OffTheGridMapsActivity.EXTRA_VIEW_PLACE_ID, placeId);
                startActivity(it);

        	} else if (uriString.contains("search") && uriString.contains("#")) {
        		// The text from '#' on (a fragment, not a path segment). Any failure while trimming or
        		// decoding opens the main activity instead. URLDecoder also turns '+' into a
        		// space.
        		String searchString = intent.getDataString().substring(intent.getDataString().indexOf('#'));
                
                try {
                	searchString = searchString.substring(1); // get rid of the '#'
                	searchString = URLDecoder.decode(searchString, "UTF-8");
                	
                    it = new Intent(this, FindTripsActivity.class);
                    it.putExtra("searchString", searchString);
                	startActivity(it);
        		} catch (Exception e) {
                	startActivity(new Intent(this, getOutdoorsApplication().getMainActivityClass()));
        		}

        	} else if (uriString.contains("search")) {
                it = new Intent(this, FindTripsActivity.class);
            	startActivity(it);

        	} else {
            	startActivity(new Intent(this, getOutdoorsApplication().getMainActivityClass()));
        	}
            
        	// Runs after every branch, so this routing activity leaves the back stack once the
        	// target screen is started.
        	finish();
        }
    }
}
