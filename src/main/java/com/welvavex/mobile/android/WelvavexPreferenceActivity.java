package com.welvavex.mobile.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WelvavexPreferenceActivity extends PreferenceActivity {
	protected SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
	public OutdoorsApplication getOutdoorsApplication() { return (OutdoorsApplication) getApplication(); }
	protected void loadPreferences() { throw new UnsupportedOperationException("Messages, login, settings"); }
	protected void setupLoginPrefs() { throw new UnsupportedOperationException("Messages, login, settings"); }
	protected void setupActivatePref() { throw new UnsupportedOperationException("Messages, login, settings"); }
	protected void clearMapCache() { throw new UnsupportedOperationException("Messages, login, settings"); }
}
