package com.welvavex.mobile.geodetic;

/**
 * The datums the app can show positions in.
 */
public enum Datum {
	WGS84("WGS84"), NAD83("NAD83"), NAD27("NAD27");

	private final String name;

	Datum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
