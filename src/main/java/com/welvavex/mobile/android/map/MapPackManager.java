package com.welvavex.mobile.android.map;

public class MapPackManager {
	public void syncMapPacks(boolean all, Object listener) { throw new UnsupportedOperationException("Off-the-grid maps"); }
}
