/*
 * Builds a column of equal-height text fields, one per entry of figures, each showing a figure's
 * name and value from the recording trip. A tap stores the field's index in choosingField and asks
 * the activity for dialog 44. showChoices builds the list dialog whose pick writes into figures at
 * that index and redraws every field, so it depends on the latest tap having set choosingField.
 */
package com.welvavex.mobile.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * The trip computer: fields showing figures of the recording trip. Tapping a field raises
 * dialog 44, which picks the figure it shows.
 */
public class ComputerFragment extends Fragment {
	// The figure each field shows, as an index into computer_figures.
	private final int[] figures = { 0, 1, 2, 4 };
	/**
	 * Parallel to figures: field i shows figure figures[i].
	 */
	private final TextView[] fields = new TextView[figures.length];
	/**
	 * Index of the field last tapped; 0 until any tap.
	 */
	private int choosingField;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < fields.length; i++) {
			// A final copy lets the click listener keep this field's index.
			final int field = i;
			fields[i] = new TextView(getActivity());
			fields[i].setGravity(Gravity.CENTER);
			fields[i].setTextSize(24);
			fields[i].setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					choosingField = field;
					getActivity().showDialog(44);
				}
			});
			// Zero height with weight 1 makes the fields split the column's height equally.
			layout.addView(fields[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		updateStats();
		return layout;
	}

	public void updateStats() {
		Trip trip = WelvavexBaseApplication.getInstance().getInMemRecordingTrip();
		// Without a recording trip, a newly built Trip supplies the values so every field still
		// gets text.
		if (trip == null)
			trip = new Trip(null, 0, 0);
		String[] names = getResources().getStringArray(R.array.computer_figures);
		// Same order as computer_figures, so figures[i] indexes both arrays. Metres become
		// kilometres, milliseconds become seconds, and m/s times 3.6 gives km/h, e.g. 2.5 m/s
		// shows 9.0.
		String[] values = { getString(R.string.kilometres, trip.getDistance() / 1000), DateUtils.formatElapsedTime(trip.getMovingTime() / 1000),
			getString(R.string.speed, trip.getAvgSpeed() * 3.6), getString(R.string.speed, trip.getMaxSpeed() * 3.6), getString(R.string.metres, trip.getElevationGain()) };
		for (int i = 0; i < fields.length; i++)
			fields[i].setText(names[figures[i]] + "\n" + values[figures[i]]);
	}

	/**
	 * The dialog that picks the figure of the field last tapped.
	 */
	public Dialog showChoices() {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.choose)
			.setItems(R.array.computer_figures, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the picked position in computer_figures.
					figures[choosingField] = which;
					updateStats();
				}
			})
			.create();
	}
}
