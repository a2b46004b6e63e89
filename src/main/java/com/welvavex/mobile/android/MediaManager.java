package com.welvavex.mobile.android;

public class MediaManager {
	public static void takeVideo(WelvavexBaseActivity activity, int requestCode) { throw new UnsupportedOperationException("Messages, login, settings"); }
}
