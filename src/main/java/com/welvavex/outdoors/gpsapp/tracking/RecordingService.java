package com.welvavex.outdoors.gpsapp.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a trip records, so the app keeps receiving GPS fixes when no screen shows.
 */
public class RecordingService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
