package com.welvavex.outdoors.gpsapp.dao;

/**
 * How a position was found, and how accurate it is.
 */
public class PrecisionLocation {
	public enum Mode {
		UNKNOWN(0), GPS(1), NETWORK(2), MANUAL(3);

		private final int value;

		Mode(int value) {
			this.value = value;
		}

		public int getIntValue() {
			return value;
		}
	}

	private final int mode;
	// NaN when the accuracy is not known.
	private final float accuracy;

	public PrecisionLocation(int mode, float accuracy) {
		this.mode = mode;
		this.accuracy = accuracy;
	}

	public int getMode() {
		return mode;
	}

	public boolean hasAccuracy() {
		return !Float.isNaN(accuracy);
	}

	public float getAccuracy() {
		return accuracy;
	}
}
