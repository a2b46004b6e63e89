/*
 * Asks the system's video capture screen for a video; its result returns to the activity under
 * requestCode.
 */
package com.welvavex.mobile.android;

import android.content.Intent;
import android.provider.MediaStore;

public class MediaManager {
	public static void takeVideo(WelvavexBaseActivity activity, int requestCode) {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), requestCode);
	}
}
