package com.welvavex.mobile.android.map;

public class DigitalMapBundlesManager {
	public static DigitalMapBundlesManager getInstance() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public static boolean getDmbSyncInProgress() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public boolean hasLoadingErrors() { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void syncDigitalMapBundles(boolean a, boolean b, Object listener) { throw new UnsupportedOperationException("Off-the-grid maps"); }
}
