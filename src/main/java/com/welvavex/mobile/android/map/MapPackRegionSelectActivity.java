package com.welvavex.mobile.android.map;

import java.util.Locale;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

/**
 * Shows the region of the trip "tripId" (-1: the trips the map shows) and creates a map pack for it.
 */
public class MapPackRegionSelectActivity extends Activity {
	// min lat, min lon, max lat, max lon; null when there is no region
	private double[] region;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_pack_region_select);
		name = getString(R.string.map_pack);
		OutdoorsApplication app = (OutdoorsApplication) getApplication();
		int tripId = getIntent().getIntExtra("tripId", -1);
		// -1 is what the map shows: the recording trip and, while its overlay is on, the guide trip.
		int guideId = -1;
		if (tripId == -1 && app.guideTrip() != null && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_overlay_guide_trip), false))
			tripId = guideId = app.guideTrip().getId();
		if (tripId == guideId && app.getRecordingTrip() != null)
			tripId = app.getRecordingTrip().getId();
		String id = String.valueOf(tripId), guide = String.valueOf(guideId);
		Cursor c = DatabaseHelper.db(this).rawQuery("SELECT MIN(lat), MIN(lon), MAX(lat), MAX(lon), (SELECT name FROM trips WHERE _id = ?) FROM "
			+ "(SELECT lat, lon FROM track_points WHERE parent_id IN (SELECT _id FROM tracks WHERE trip_id IN (?, ?)) UNION ALL SELECT lat, lon FROM pois WHERE trip_id IN (?, ?))",
			new String[] { id, id, guide, id, guide });
		if (c.moveToFirst() && !c.isNull(0)) {
			region = new double[] { c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3) };
			name = c.getString(4);
		}
		c.close();
		((TextView) findViewById(R.id.region_text)).setText(region == null ? getString(R.string.no_map_region)
			: String.format(Locale.US, "%s\n%.4f, %.4f - %.4f, %.4f", name, region[0], region[1], region[2], region[3]));
		findViewById(R.id.create_map_pack).setEnabled(region != null);
	}

	public void createClicked(View sender) {
		// Map caching is paid for; without it the upgrade offer opens instead.
		if (PurchaseManager.getInstance().isMapCachingAvailable())
			((OutdoorsApplication) getApplication()).getMapPackManager().createMapPack(name, region[0], region[1], region[2], region[3]);
		else
			((OutdoorsApplication) getApplication()).showUpgradeActivity(this);
		finish();
	}
}
