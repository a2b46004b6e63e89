package com.welvavex.mobile.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.outdoors.backpacker.android.TripReviewActivity;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

/**
 * Lists the trips on the device, newest first until sorted otherwise, under the state of the
 * trip sync. A trip opens in the trip review.
 */
public class MyTripListFragment extends ListFragment {
	// The table listed; a row's rowid opens it.
	protected String table = "trips";
	private Cursor cursor;
	private String sortField = "timestamp";
	private boolean sortAsc;
	// The text a listed trip's name holds, ignoring case; null lists every trip.
	private String search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.trip_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshTripList();
		updateSyncStatusString();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(getActivity(), TripReviewActivity.class).putExtra("tripId", (int) id));
	}

	public void closeCursor() {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Reads the list again; does nothing while it is not shown.
	 */
	public void refreshTripList() {
		if (!isAdded())
			return;
		closeCursor();
		cursor = DatabaseHelper.db(getActivity()).query(table,
			new String[] { "rowid AS _id", "name", "datetime(timestamp / 1000, 'unixepoch', 'localtime') AS time" },
			search == null ? null : "instr(lower(name), lower(?)) > 0", search == null ? null : new String[] { search }, null, null,
			sortField + (sortAsc ? " ASC" : " DESC"));
		setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor, new String[] { "name", "time" },
			new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	public void setSortField(String field) {
		sortField = field;
	}

	public void setSortAsc(boolean asc) {
		sortAsc = asc;
	}

	public void setSearch(String text) {
		search = text;
	}

	public void refreshTripListSort() {
		refreshTripList();
	}

	public void showSyncProgress(boolean show) {
		getView().findViewById(R.id.sync_progress).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setSyncStatus(String status) {
		((TextView) getView().findViewById(R.id.sync_status)).setText(status);
	}

	public void updateSyncStatusString() {
		showSyncProgress(false);
		setSyncStatus(AndroidOnlineTripManager.getInstance().getSyncStatus());
	}
}
