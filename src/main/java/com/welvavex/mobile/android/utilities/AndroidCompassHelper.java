/*
 * Combines the latest accelerometer and magnetometer readings into a compass heading. start
 * registers this one listener for both sensors at UI rate. Each event stores its sensor's values,
 * and once both sensors have reported, the rotation matrix gives the azimuth, normalised to 0-360
 * and announced through the callback. stop unregisters and drops the callback, but the last
 * readings and heading are kept for the next start.
 */
package com.welvavex.mobile.android.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welvavex.mobile.android.WelvavexBaseApplication;

/**
 * Turns the accelerometer and magnetic field sensors into a heading from magnetic north.
 */
public class AndroidCompassHelper implements SensorEventListener {
	private static AndroidCompassHelper instance;
	private float[] gravity, geomagnetic;
	private float heading;
	private Runnable listener;

	public static AndroidCompassHelper getInstance() {
		if (instance == null)
			instance = new AndroidCompassHelper();
		return instance;
	}

	// The listener runs on each new heading until stop().
	public void start(Runnable listener) {
		this.listener = listener;
		SensorManager sm = sensorManager();
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		sensorManager().unregisterListener(this);
		listener = null;
	}

	// Degrees clockwise from magnetic north
	public float getHeading() {
		return heading;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Any event not from the accelerometer is taken as the magnetic field, the only other
		// sensor registered; the values are cloned because the system may reuse event.values.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = event.values.clone();
		else
			geomagnetic = event.values.clone();
		float[] r = new float[9], orientation = new float[3];
		// No heading is produced until both sensors have reported, or while getRotationMatrix
		// fails, as it does in free fall.
		if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
			return;
		SensorManager.getOrientation(r, orientation);
		// The azimuth comes in radians from -π to π; adding 360 before the modulo turns -90
		// degrees into 270.
		heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
		if (listener != null)
			listener.run();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private SensorManager sensorManager() {
		return (SensorManager) WelvavexBaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
	}
}
