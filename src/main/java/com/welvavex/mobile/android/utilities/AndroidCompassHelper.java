package com.welvavex.mobile.android.utilities;

public class AndroidCompassHelper {
	public static AndroidCompassHelper getInstance() { throw new UnsupportedOperationException("Tools"); }
	public void stop() { throw new UnsupportedOperationException("Tools"); }
}
