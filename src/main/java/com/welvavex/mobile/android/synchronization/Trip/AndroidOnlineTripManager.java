package com.welvavex.mobile.android.synchronization.Trip;

public class AndroidOnlineTripManager {
	public static AndroidOnlineTripManager getInstance() { throw new UnsupportedOperationException("Trips"); }
	public boolean isActiveTripBeingSynced() { throw new UnsupportedOperationException("Trips"); }
}
