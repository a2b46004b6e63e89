/*
 * Checks the figures Trip.updateFields derives from a trip's tracks, using fixes on a single
 * meridian so that distances depend on latitude alone. Each test fills a trip, calls updateFields
 * once, then reads the getters.
 */
package com.welvavex.outdoors.gpsapp.dao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.location.Location;

@RunWith(RobolectricTestRunner.class)
public class TripTest {

	/**
	 * Each point is {latitude, altitude, seconds}; the seconds become the fix time in
	 * milliseconds.
	 */
	private static Track track(double[]... points) {
		Track t = new Track("t");
		for (double[] p : points) {
			Location l = new Location("gps");
			l.setLatitude(p[0]);
			l.setLongitude(0);
			l.setAltitude(p[1]);
			l.setTime((long) (p[2] * 1000));
			t.getPoints().add(l);
		}
		return t;
	}

	@Test
	public void standingStillCountsForDistanceAndTimeButNotForMovingFigures() {
		Trip trip = new Trip("trip", 0, 0);
		// 0.001 degree of latitude is about 110.6 m: 110.6 m in 60 s is moving, the last 11 m in 60 s
		// are below the moving speed.
		trip.getTracks().add(track(new double[] { 0, 0, 0 }, new double[] { 0.001, 0, 60 }, new double[] { 0.001, 0, 120 }, new double[] { 0.0011, 0, 180 }));
		Trip.updateFields(trip);
		assertEquals(121.6, trip.getDistance(), 0.5);
		// Total time runs from the first fix to the last: 180 s.
		assertEquals(180000, trip.getTotalTime());
		assertEquals(60000, trip.getMovingTime());
		assertEquals(110.6 / 60, trip.getAvgSpeed(), 0.01);
		assertEquals(110.6 / 60, trip.getMaxSpeed(), 0.01);
	}

	@Test
	public void elevationGainAddsOnlyTheRises() {
		Trip trip = new Trip("trip", 0, 0);
		trip.getTracks().add(track(new double[] { 0, 2000, 0 }, new double[] { 0, 2010, 10 }, new double[] { 0, 2005, 20 }, new double[] { 0, 2020, 30 }));
		Trip.updateFields(trip);
		// The rises of 10 m and 15 m add up to 25; the 5 m drop is skipped.
		assertEquals(25, trip.getElevationGain(), 1e-9);
	}

	@Test
	public void theGapBetweenTracksAddsNeitherDistanceNorTime() {
		Trip trip = new Trip("trip", 0, 0);
		trip.getTracks().add(track(new double[] { 0, 0, 0 }, new double[] { 0.001, 0, 60 }));
		trip.getTracks().add(track(new double[] { 1, 0, 600 }, new double[] { 1.002, 0, 630 }));
		Trip.updateFields(trip);
		// 110.6 m plus 221.1 m; the jump of about 110 km between the tracks is not counted.
		assertEquals(331.7, trip.getDistance(), 0.5);
		// 60 s plus 30 s; the 540 s gap is left out.
		assertEquals(90000, trip.getTotalTime());
		assertEquals(221.1 / 30, trip.getMaxSpeed(), 0.01);
	}

	@Test
	public void aTripWithASingleFixHasNoFigures() {
		Trip trip = new Trip("trip", 0, 0);
		trip.getTracks().add(track(new double[] { 0.5, 1500, 0 }));
		Trip.updateFields(trip);
		// One fix gives no segment, so the figures stay zero.
		assertEquals(0, trip.getDistance(), 0);
		assertEquals(0, trip.getAvgSpeed(), 0);
	}
}
