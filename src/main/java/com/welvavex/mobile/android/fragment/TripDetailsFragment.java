package com.welvavex.mobile.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Shows a trip: its name and figures.
 */
public class TripDetailsFragment extends Fragment {
	protected Trip trip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trip_details_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updatedTrip();
	}

	/**
	 * Shows the saved trip with this id; -1 shows none. A trip already held with the id stays.
	 */
	public void setTripId(int tripId) {
		if (trip == null || trip.getId() != tripId)
			setTrip(tripId < 0 ? null : Trip.load(DatabaseHelper.getInstance(getActivity()).getWritableDatabase(), tripId));
	}

	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
		updatedTrip();
	}

	/**
	 * Shows the trip's figures again.
	 */
	public void updatedTrip() {
		View view = getView();
		if (view == null)
			return;
		TextView name = (TextView) view.findViewById(R.id.trip_name);
		TextView stats = (TextView) view.findViewById(R.id.trip_stats);
		if (trip == null) {
			name.setText(null);
			stats.setText(null);
			return;
		}
		name.setText(trip.getName());
		stats.setText(getString(R.string.trip_stats, trip.getDistance() / 1000, DateUtils.formatElapsedTime(trip.getTotalTime() / 1000),
			DateUtils.formatElapsedTime(trip.getMovingTime() / 1000), trip.getAvgSpeed() * 3.6, trip.getMaxSpeed() * 3.6, trip.getElevationGain()));
	}

	public void setServerId(int serverId) { throw new UnsupportedOperationException("Trips"); }
	public void setProductId(int productId) { throw new UnsupportedOperationException("Trips"); }
	public void saveLocalCopyOfTrip() { throw new UnsupportedOperationException("Trips"); }
	public void selectedDetails(View sender) { throw new UnsupportedOperationException("Trips"); }
	public void selectedMap(View sender) { throw new UnsupportedOperationException("Trips"); }
	public void setViewType() { throw new UnsupportedOperationException("Trips"); }
}
