package com.welvavex.mobile.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.mobile.android.ITripEditActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

import stub.map.TripMapView;

/**
 * Shows a trip: its name, figures, tracks, routes and points (which a host that edits trips lets
 * the user edit and delete), or the trip on the map.
 */
public class TripDetailsFragment extends Fragment {
	protected Trip trip;
	protected int productId = -1;
	private boolean mapShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trip_details_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setViewType();
		updatedTrip();
	}

	/**
	 * Shows the saved trip with this id; -1 shows none. A trip already held with the id stays, and
	 * the recording trip is the one being recorded, so that an edit reaches the recorder.
	 */
	public void setTripId(int tripId) {
		Trip recording = ((OutdoorsApplication) WelvavexBaseApplication.getInstance()).getRecordingTrip();
		if (trip == null || trip.getId() != tripId)
			setTrip(tripId < 0 ? null : recording != null && recording.getId() == tripId ? recording : Trip.load(DatabaseHelper.db(WelvavexBaseApplication.getInstance()), tripId));
	}

	public Trip getTrip() {
		return trip;
	}

	public void setTrip(Trip trip) {
		this.trip = trip;
		updatedTrip();
	}

	/**
	 * Shows the trip's figures, tracks, routes, points and map again.
	 */
	public void updatedTrip() {
		View view = getView();
		if (view == null)
			return;
		TextView name = (TextView) view.findViewById(R.id.trip_name);
		TextView stats = (TextView) view.findViewById(R.id.trip_stats);
		ViewGroup items = (ViewGroup) view.findViewById(R.id.trip_items);
		items.removeAllViews();
		((TripMapView) view.findViewById(R.id.trip_map)).setTrips(trip);
		if (trip == null) {
			name.setText(null);
			stats.setText(null);
			return;
		}
		name.setText(trip.getName());
		stats.setText(getString(R.string.trip_stats, trip.getDistance() / 1000, DateUtils.formatElapsedTime(trip.getTotalTime() / 1000),
			DateUtils.formatElapsedTime(trip.getMovingTime() / 1000), trip.getAvgSpeed() * 3.6, trip.getMaxSpeed() * 3.6, trip.getElevationGain()));
		for (Track t : trip.getTracks())
			addRow(items, t, getString(R.string.trip_track, t.getName()));
		for (Route r : trip.getRoutes())
			addRow(items, r, getString(R.string.trip_route, r.getName()));
		for (PointOfInterest p : trip.getPointsOfInterest())
			addRow(items, p, getString(R.string.trip_point, p.getName()));
	}

	/**
	 * Adds a row for a track, route or point, with edit and delete buttons when the host edits trips.
	 */
	private void addRow(ViewGroup items, final Object item, String label) {
		LinearLayout row = new LinearLayout(getActivity());
		TextView text = new TextView(getActivity());
		text.setText(label);
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (getActivity() instanceof ITripEditActivity) {
			for (final boolean edit : new boolean[] { true, false }) {
				Button button = new Button(getActivity());
				button.setText(edit ? R.string.edit_item : R.string.action_delete);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ITripEditActivity host = (ITripEditActivity) getActivity();
						if (item instanceof Route) {
							if (edit)
								host.launchEditRouteDialog(trip, (Route) item);
							else
								host.launchDeleteRouteDialog(trip, (Route) item);
						} else if (item instanceof Track) {
							if (edit)
								host.launchEditTrackDialog(trip, (Track) item);
							else
								host.launchDeleteTrackDialog(trip, (Track) item);
						} else if (edit) {
							host.launchEditPositionDialog(trip, (PointOfInterest) item);
						} else {
							host.launchDeletePositionDialog(trip, (PointOfInterest) item);
						}
					}
				});
				row.addView(button);
			}
		}
		items.addView(row);
	}

	/**
	 * Shows the other user's trip with this server id, as the last sync brought it; -1 shows none.
	 */
	public void setServerId(int serverId) {
		if (serverId != -1)
			setTrip(AndroidOnlineTripManager.getInstance().getOtherTrip(serverId));
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	/**
	 * Saves a trip that is not on the device yet (an other user's) as a new trip there.
	 */
	public void saveLocalCopyOfTrip() {
		if (trip != null && trip.getId() < 0)
			trip.save(DatabaseHelper.db(WelvavexBaseApplication.getInstance()));
	}

	public void selectedDetails(View sender) {
		mapShown = false;
		setViewType();
	}

	public void selectedMap(View sender) {
		mapShown = true;
		setViewType();
	}

	public void setViewType() {
		View view = getView();
		if (view == null)
			return;
		view.findViewById(R.id.trip_details_view).setVisibility(mapShown ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.trip_map).setVisibility(mapShown ? View.VISIBLE : View.GONE);
	}
}
