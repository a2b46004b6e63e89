package com.welvavex.mobile.android.fragments;

import android.support.v4.app.Fragment;

public class MyTripListFragment extends Fragment {
	public void closeCursor() { throw new UnsupportedOperationException("Trips"); }
	public void refreshTripList() { throw new UnsupportedOperationException("Trips"); }
	public void setSortField(String field) { throw new UnsupportedOperationException("Trips"); }
	public void setSortAsc(boolean asc) { throw new UnsupportedOperationException("Trips"); }
	public void refreshTripListSort() { throw new UnsupportedOperationException("Trips"); }
	public void showSyncProgress(boolean show) { throw new UnsupportedOperationException("Trips"); }
	public void setSyncStatus(String status) { throw new UnsupportedOperationException("Trips"); }
	public void updateSyncStatusString() { throw new UnsupportedOperationException("Trips"); }
}
