package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welvavex.mobile.android.R;

/**
 * Asks for a point to go to: its name, latitude and longitude in degrees, handed back with
 * RESULT_OK as "name", "latitude" and "longitude".
 */
public class DialogGotoPoint extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_goto_point);
		setTitle(R.string.go_to);
	}

	public void okClicked(View sender) {
		String name = ((EditText) findViewById(R.id.goto_name)).getText().toString().trim();
		double lat, lon;
		try {
			lat = Double.parseDouble(((EditText) findViewById(R.id.goto_latitude)).getText().toString());
			lon = Double.parseDouble(((EditText) findViewById(R.id.goto_longitude)).getText().toString());
		} catch (NumberFormatException e) {
			lat = lon = Double.NaN;
		}
		// NaN fails both range checks.
		if (name.length() == 0 || !(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180)) {
			Toast.makeText(this, R.string.goto_invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("name", name).putExtra("latitude", lat).putExtra("longitude", lon));
		finish();
	}
}
