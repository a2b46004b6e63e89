package com.welvavex.mobile.android.fragments;

import android.support.v4.app.Fragment;

public class OtherTripsListFragment extends Fragment {
	public void closeCursor() { throw new UnsupportedOperationException("Trips"); }
	public void setSortField(String field) { throw new UnsupportedOperationException("Trips"); }
	public void setSortAsc(boolean asc) { throw new UnsupportedOperationException("Trips"); }
	public void refreshTripListSort() { throw new UnsupportedOperationException("Trips"); }
}
