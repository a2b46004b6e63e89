package com.welvavex.mobile.android.fragment;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Draws the recording trip's elevation or speed against time or distance, with its ranges.
 */
public class ChartsFragment extends Fragment {
	private boolean elevation, time;
	private Chart chart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		chart = new Chart(getActivity());
		return chart;
	}

	public void showElevation(boolean elevation) {
		this.elevation = elevation;
	}

	public void showTime(boolean time) {
		this.time = time;
	}

	public void updateChart() {
		Trip trip = WelvavexBaseApplication.getInstance().getInMemRecordingTrip();
		Path line = new Path();
		int n = 0;
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE, x = 0, distance = 0;
		long start = -1;
		for (Track track : trip == null ? new ArrayList<Track>() : trip.getTracks()) {
			Location prev = null;
			for (Location l : track.getPoints()) {
				if (start < 0)
					start = l.getTime();
				float d = prev == null ? 0 : prev.distanceTo(l);
				distance += d;
				// A speed needs the point before it on the same track.
				if (elevation || (prev != null && l.getTime() > prev.getTime())) {
					float y = elevation ? (float) l.getAltitude() : d / (l.getTime() - prev.getTime()) * 3600;
					x = time ? (l.getTime() - start) / 1000f : distance / 1000;
					if (n++ == 0)
						line.moveTo(x, y);
					else
						line.lineTo(x, y);
					min = Math.min(min, y);
					max = Math.max(max, y);
				}
				prev = l;
			}
		}
		chart.line = line;
		chart.setText(n == 0 ? null : getString(elevation ? R.string.chart_elevation : R.string.chart_speed, min, max,
			time ? DateUtils.formatElapsedTime((long) x) : getString(R.string.kilometres, x)));
	}

	/**
	 * Draws the chart again while it shows, or when forced.
	 */
	public void updateStats() {
		updateStats(false);
	}

	public void updateStats(boolean force) {
		if (force || getView().isShown())
			updateChart();
	}

	class Chart extends TextView {
		Path line = new Path();
		private final Paint paint = new Paint();

		Chart(Context context) {
			super(context);
			// A hairline keeps its width when the canvas is scaled.
			paint.setStyle(Paint.Style.STROKE);
		}

		/**
		 * A chart skipped while hidden draws the trip as soon as it shows.
		 */
		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
			super.onVisibilityChanged(changedView, visibility);
			if (isShown())
				updateChart();
		}

		/**
		 * The line fills the view under the text, higher values upwards.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			RectF bounds = new RectF();
			line.computeBounds(bounds, true);
			bounds.inset(-0.001f, -1);
			canvas.translate(0, getHeight());
			canvas.scale(getWidth() / bounds.width(), (getLineHeight() - getHeight()) / bounds.height());
			canvas.translate(-bounds.left, -bounds.top);
			canvas.drawPath(line, paint);
		}
	}
}
