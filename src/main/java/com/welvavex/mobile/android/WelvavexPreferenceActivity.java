/*
 * Wires the settings screen to the app's state: a datum change goes through the application, which
 * may refuse it; the login preference reads and clears the user held in ConfigurationManager; the
 * activate preference starts a pro purchase through PurchaseManager. Subclasses call
 * loadPreferences, setupActivatePref and clearMapCache; onResume only rebuilds the login
 * preference, so coming back from the login screen shows the new user.
 */
package com.welvavex.mobile.android;

import java.io.File;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.LoginRegisterActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;
import com.welvavex.outdoors.navapp.android.WelvavexOutdoorsApplication;

/**
 * The base of the settings screen: its login, pro activation, datum and map cache preferences.
 */
public class WelvavexPreferenceActivity extends PreferenceActivity {
	protected SharedPreferences settings;

	public OutdoorsApplication getOutdoorsApplication() {
		return (OutdoorsApplication) getApplication();
	}

	// A datum the edition refuses (NAD27 without pro) is not taken.
	protected void loadPreferences() {
		findPreference("datum").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {
				return ((WelvavexOutdoorsApplication) getApplication()).changeDatum((String) value, WelvavexPreferenceActivity.this);
			}
		});
	}

	// Shows who is logged in; a click logs out, or opens the login screen when nobody is.
	protected void setupLoginPrefs() {
		Preference login = findPreference("login");
		// loggedIn is fixed when the listener is built; after a logout setupLoginPrefs runs again
		// so the title, summary and click action match the new state.
		final boolean loggedIn = LoginManager.getInstance().isUserLoggedIn();
		login.setTitle(loggedIn ? R.string.log_out : R.string.login_register);
		login.setSummary(loggedIn ? getString(R.string.logged_in_as, ConfigurationManager.username.get(), ConfigurationManager.userEmail.get()) : null);
		login.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				if (loggedIn) {
					ConfigurationManager.userId.set(-1);
					ConfigurationManager.username.set(null);
					ConfigurationManager.userEmail.set(null);
					setupLoginPrefs();
				} else
					startActivity(new Intent(WelvavexPreferenceActivity.this, LoginRegisterActivity.class));
				return true;
			}
		});
	}

	protected void setupActivatePref() {
		Preference activate = findPreference("activate");
		// Once pro access is held the preference is disabled, so it cannot start a second
		// purchase.
		activate.setEnabled(!PurchaseManager.getInstance().hasProFeatureAccess());
		activate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// When purchase returns true the setup runs again and disables the preference if
				// access is now granted.
				if (PurchaseManager.getInstance().purchase(WelvavexPreferenceActivity.this, PurchaseManager.SKU_PRO))
					setupActivatePref();
				return true;
			}
		});
	}

	protected void clearMapCache() {
		delete(new File(getCacheDir(), "tiles"));
		// The map packs have none of their tiles left; their next sync fetches them again.
		DatabaseHelper.db(this).execSQL("UPDATE map_packs SET tiles_done = 0");
		Toast.makeText(this, R.string.map_cache_cleared, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupLoginPrefs();
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// go first because a directory must be empty to delete.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
