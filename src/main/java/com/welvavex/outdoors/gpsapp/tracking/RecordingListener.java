/*
 * Callbacks for GPS found and lost, new positions, recording and laps.
 */
package com.welvavex.outdoors.gpsapp.tracking;

public interface RecordingListener {
	void lapUpdate();
	void recordingUpdate();
	void gpsFoundUpdate();
	void gpsLostUpdate();
	void onNewPosition();
}
