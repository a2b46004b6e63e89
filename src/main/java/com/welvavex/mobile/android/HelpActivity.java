package com.welvavex.mobile.android;

import java.util.Locale;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the help of the tool named by the "toolName" extra (string help_<name in lower case>),
 * or the general help.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.help);
		String toolName = getIntent().getStringExtra("toolName");
		int text = toolName == null ? 0 : getResources().getIdentifier("help_" + toolName.toLowerCase(Locale.ROOT), "string", getPackageName());
		TextView view = new TextView(this);
		view.setText(text != 0 ? text : R.string.help_general);
		setContentView(view);
	}
}
