/*
 * Writes debug messages to the Android log at debug level under the tag "Welvavex".
 */
package com.welvavex.mobile.debug;

import android.util.Log;

public class Debug {
	public static void debugWrite(String message) {
		Log.d("Welvavex", message);
	}
}
