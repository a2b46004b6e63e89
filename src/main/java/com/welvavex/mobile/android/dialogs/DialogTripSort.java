package com.welvavex.mobile.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvavex.mobile.android.R;

/**
 * Lets the user sort the trips by name or time, ascending or descending. OK stores the choice in
 * "trip_sort_field" (0 name, 1 time) and "trip_sort_asc", then tells the listener.
 */
public class DialogTripSort extends AlertDialog {
	public DialogTripSort(Context context, final DialogInterface.OnClickListener listener) {
		super(context);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final RadioGroup group = new RadioGroup(context);
		// Choice i sorts by field i / 2, ascending when i is even.
		int[] labels = { R.string.sort_name_asc, R.string.sort_name_desc, R.string.sort_time_asc, R.string.sort_time_desc };
		for (int i = 0; i < 4; i++) {
			RadioButton button = new RadioButton(context);
			button.setId(i + 1);
			button.setText(labels[i]);
			group.addView(button);
		}
		group.check(prefs.getInt("trip_sort_field", 1) * 2 + (prefs.getBoolean("trip_sort_asc", false) ? 1 : 2));
		setTitle(R.string.sort_trips);
		setView(group);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int i = group.getCheckedRadioButtonId() - 1;
				prefs.edit().putInt("trip_sort_field", i / 2).putBoolean("trip_sort_asc", i % 2 == 0).commit();
				listener.onClick(dialog, which);
			}
		});
	}
}
