/*
 * Application class for the TO edition: it reports itself as the TO app, hands video capture to
 * MediaManager, and switches the configured datum by name.
 */
package com.welvavex.outdoors.navapp.android;

import android.content.Context;

import com.welvavex.mobile.android.MediaManager;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.mobile.geodetic.Datum;

/**
 * The Welvavex Outdoors ("TO") edition.
 */
public class WelvavexOutdoorsApplication extends OutdoorsApplication {

	@Override
	public boolean isTOApp() {
		return true;
	}

	public void takeVideo(WelvavexBaseActivity activity, int activityRequestCode) {
		MediaManager.takeVideo(activity, activityRequestCode);
	}

	// False when no datum has the name (matched ignoring case)
	public boolean changeDatum(String datum, Context context) {
		for (Datum d : Datum.values()) {
			if (d.getName().equalsIgnoreCase(datum)) {
				// Stores the datum's own name rather than the caller's spelling, so a lower-case
				// request saves the same value as an exact one.
				ConfigurationManager.datum.set(d.getName());
				return true;
			}
		}
		return false;
	}
}
