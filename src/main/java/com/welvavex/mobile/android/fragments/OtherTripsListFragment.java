package com.welvavex.mobile.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.welvavex.mobile.android.TripDetailsActivity;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Lists the other users' trips that the last sync brought; a trip opens in the trip details.
 */
public class OtherTripsListFragment extends MyTripListFragment {
	// A sync ending brings new trips while the list shows.
	private final BroadcastReceiver tripsUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshTripList();
		}
	};

	public OtherTripsListFragment() {
		table = "other_trips";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tripsUpdated, new IntentFilter("BROADCAST_TRIP_UPDATED"));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tripsUpdated);
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent details = new Intent(getActivity(), TripDetailsActivity.class).putExtra("serverId", (int) id);
		// A trip that has a local copy is worked on by the copy's id.
		Trip trip = AndroidOnlineTripManager.getInstance().getOtherTrip((int) id);
		if (trip != null && trip.getId() >= 0)
			details.putExtra("tripId", trip.getId());
		startActivity(details);
	}

	@Override
	public void updateSyncStatusString() {
	}
}
