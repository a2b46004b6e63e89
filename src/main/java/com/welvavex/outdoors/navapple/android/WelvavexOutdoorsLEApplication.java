/*
 * Gates three features of the base outdoors application behind purchase checks: video capture and
 * switching to the NAD27 datum need pro access, and the map cache tool needs map caching. When a
 * check fails, the upgrade screen is shown instead of calling the inherited behavior.
 */
package com.welvavex.outdoors.navapple.android;

import android.content.Context;

import com.welvavex.mobile.android.MediaManager;
import com.welvavex.mobile.android.WelvavexBaseActivity;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.geodetic.Datum;
import com.welvavex.outdoors.navapp.android.WelvavexOutdoorsApplication;

public class WelvavexOutdoorsLEApplication extends WelvavexOutdoorsApplication {

	@Override
    public void takeVideo(final WelvavexBaseActivity activity, final int activityRequestCode) {
		if (!PurchaseManager.getInstance().hasProFeatureAccess()) {
    		showUpgradeActivity(activity);
    	} else {
    		MediaManager.takeVideo(activity, activityRequestCode);
    	}
    }

	@Override
	public boolean changeDatum(String datum, Context context) {
		boolean success = false;
		// Only NAD27 is restricted; any other datum goes straight to the base implementation.
		if (datum.equalsIgnoreCase(Datum.NAD27.getName()) && !PurchaseManager.getInstance().hasProFeatureAccess()) {
			showUpgradeActivity(context);
		} else {
			success = super.changeDatum(datum, context);
		}
		
		return success;
	}
	
	@Override
	public boolean openMapCacheTool(Context context, int tripId) {
		boolean success = false;
		if (PurchaseManager.getInstance().isMapCachingAvailable()) {
			success = super.openMapCacheTool(context, tripId);
		} else {
			// No tool opens here, so false is returned.
			showUpgradeActivity(context);
		}
		
		return success;
	}
}
