package com.welvavex.outdoors.backpacker.tools;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.outdoors.backpacker.android.ToolBaseActivity;

import stub.map.TripMapView;

/**
 * The map: the recording trip and, while its overlay preference is on, the guide trip.
 */
public class MapActivity extends ToolBaseActivity {

	@Override
	public void onResume() {
		super.onResume();
		showTrips();
	}

	// Each GPS fix comes with a broadcast, so the recording trip is drawn again with it.
	@Override
	protected void broadcastReceived(Context context, String action, Intent intent) {
		super.broadcastReceived(context, action, intent);
		showTrips();
	}

	private void showTrips() {
		boolean guide = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_overlay_guide_trip), false);
		((TripMapView) findViewById(R.id.trip_map)).setTrips(getOutdoorsApplication().getRecordingTrip(), guide ? getOutdoorsApplication().guideTrip() : null);
	}

	@Override
	protected String getToolName() {
		return getString(R.string.map);
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.map);
	}

	@Override
	protected int toolViewLayout() {
		return R.layout.map_activity;
	}
}
