package com.welvavex.mobile.android.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavex.mobile.android.R;

/**
 * Edits the name, description, latitude and longitude sent as extras and returns them the same
 * way. Subclasses edit a name and description under their own keys.
 */
public class DialogPositionPrompt extends Activity {
	protected String nameKey = "extra_name", descKey = "extra_desc";

	private EditText field(int id) {
		return (EditText) findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit);
		Intent in = getIntent();
		field(R.id.edit_name).setText(in.getStringExtra(nameKey));
		field(R.id.edit_desc).setText(in.getStringExtra(descKey));
		field(R.id.edit_lat).setText(String.valueOf(in.getDoubleExtra("extra_lat", 0)));
		field(R.id.edit_long).setText(String.valueOf(in.getDoubleExtra("extra_long", 0)));
		if (!in.hasExtra("extra_lat")) {
			field(R.id.edit_lat).setVisibility(View.GONE);
			field(R.id.edit_long).setVisibility(View.GONE);
		}
	}

	public void okClicked(View sender) {
		Intent result = new Intent().putExtra(nameKey, field(R.id.edit_name).getText().toString())
			.putExtra(descKey, field(R.id.edit_desc).getText().toString());
		try {
			result.putExtra("extra_lat", Double.parseDouble(field(R.id.edit_lat).getText().toString()));
			result.putExtra("extra_long", Double.parseDouble(field(R.id.edit_long).getText().toString()));
		} catch (NumberFormatException e) {
			// Stays open until the position is a number.
			return;
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
