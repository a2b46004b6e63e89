package com.welvavex.mobile.android.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvavex.mobile.android.TripDetailsActivity;

/**
 * Lists the other users' trips that the last sync brought; a trip opens in the trip details.
 */
public class OtherTripsListFragment extends MyTripListFragment {
	public OtherTripsListFragment() {
		table = "other_trips";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(getActivity(), TripDetailsActivity.class).putExtra("serverId", (int) id));
	}

	@Override
	public void updateSyncStatusString() {
	}
}
