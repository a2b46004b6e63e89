package com.welvavex.mobile.android;

import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * A screen that edits and deletes the tracks, routes and points of the trip it shows.
 */
public interface ITripEditActivity {
	void launchDeleteTrackDialog(Trip trip, Track track);

	void launchDeleteRouteDialog(Trip trip, Route route);

	void launchEditTrackDialog(Trip trip, Track track);

	void launchEditRouteDialog(Trip trip, Route route);

	void launchEditPositionDialog(Trip trip, PointOfInterest poi);

	void launchDeletePositionDialog(Trip trip, PointOfInterest poi);
}
