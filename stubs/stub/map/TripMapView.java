/*
 * Stand-in for the map renderer, which cannot be had here: a plain view that draws the trips'
 * tracks (red for the first trip, blue for the others) and routes (grey) as lines and their points
 * of interest as green dots on a blank canvas, scaled to fit, without tiles.
 */
package stub.map;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

public class TripMapView extends View {
	private final List<Trip> trips = new ArrayList<Trip>();
	private final Paint paint = new Paint();
	// The area shown, in degrees, and pixels per degree.
	private double south, west, north, east, scale;

	public TripMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(4);
	}

	/**
	 * Shows these trips; null ones are left out.
	 */
	public void setTrips(Trip... shown) {
		trips.clear();
		for (Trip trip : shown)
			if (trip != null)
				trips.add(trip);
		invalidate();
	}

	public List<Trip> getTrips() {
		return trips;
	}

	private static List<Track> lines(Trip trip) {
		List<Track> lines = new ArrayList<Track>(trip.getTracks());
		lines.addAll(trip.getRoutes());
		return lines;
	}

	private void fit(double lat, double lon) {
		south = Math.min(south, lat);
		north = Math.max(north, lat);
		west = Math.min(west, lon);
		east = Math.max(east, lon);
	}

	private float x(double lon) {
		return (float) (20 + (lon - west) * scale);
	}

	private float y(double lat) {
		return (float) (getHeight() - 20 - (lat - south) * scale);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		south = west = 180;
		north = east = -180;
		for (Trip trip : trips) {
			for (Track t : lines(trip))
				for (Location l : t.getPoints())
					fit(l.getLatitude(), l.getLongitude());
			for (PointOfInterest p : trip.getPointsOfInterest())
				fit(p.getLatitude(), p.getLongitude());
		}
		scale = Math.min((getWidth() - 40) / Math.max(east - west, 1e-5), (getHeight() - 40) / Math.max(north - south, 1e-5));
		for (Trip trip : trips) {
			for (Track t : lines(trip)) {
				paint.setColor(t instanceof Route ? Color.GRAY : trip == trips.get(0) ? Color.RED : Color.BLUE);
				for (int i = 1; i < t.getPoints().size(); i++) {
					Location a = t.getPoints().get(i - 1), b = t.getPoints().get(i);
					canvas.drawLine(x(a.getLongitude()), y(a.getLatitude()), x(b.getLongitude()), y(b.getLatitude()), paint);
				}
			}
			paint.setColor(Color.GREEN);
			for (PointOfInterest p : trip.getPointsOfInterest())
				canvas.drawCircle(x(p.getLongitude()), y(p.getLatitude()), 10, paint);
		}
	}
}
