package com.welvavex.outdoors.gpsapp.dao;

/**
 * A planned line of positions in a trip; kept like a track, in its own tables.
 */
public class Route extends Track {

	public Route(String name) {
		super(name);
	}

	@Override
	String table() {
		return "routes";
	}

	@Override
	String pointTable() {
		return "route_points";
	}
}
