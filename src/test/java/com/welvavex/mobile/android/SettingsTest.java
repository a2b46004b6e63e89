/*
 * Checks login, settings and the features that need the Pro purchase, using a Find Trips screen
 * and a settings screen built for each test. Helpers fill in and submit the login form, call a
 * preference's click listener directly, and offer a datum to the datum preference's change
 * listener, whose result says whether the change is kept. Billing grants are reset after each
 * test.
 */
package com.welvavex.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.login.LoginRegisterActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.android.SettingsActivity;
import com.welvavex.outdoors.navapp.android.WelvavexOutdoorsApplication;

import stub.billing.BillingService;

/** Login, settings and the edition's gated features. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Field initialisers run for each test's new instance, so every test gets fresh activities.
	 */
	FindTripsActivity screen = Robolectric.buildActivity(FindTripsActivity.class).setup().get();
	SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

	@After
	public void resetBilling() {
		BillingService.resetForTest();
	}

	LoginRegisterActivity login(Intent intent, String name, String email, String password, boolean register) {
		LoginRegisterActivity login = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// Both handlers are called with a null view, as there is no clicked view to pass.
		if (register)
			login.registerClicked(null);
		else
			login.loginClicked(null);
		return login;
	}

	Preference click(String key) {
		Preference pref = settings.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		return pref;
	}

	boolean pickDatum(String name) {
		Preference datum = settings.findPreference("datum");
		// A false result leaves the stored datum as it was, as the WGS84 check shows.
		return datum.getOnPreferenceChangeListener().onPreferenceChange(datum, name);
	}

	@Test
	public void registeringStoresTheUserAndSettingsLogOut() {
		// The message resource passed here becomes the login screen's message, checked below.
		screen.promptLoginRegister(R.string.feature_not_available_in_demo);
		LoginRegisterActivity login = login(shadowOf(screen).getNextStartedActivity(), "ann", "ann@example.org", "secret", true);
		assertEquals(login.getString(R.string.feature_not_available_in_demo), ((TextView) login.findViewById(R.id.login_message)).getText());
		assertTrue(login.isFinishing());
		// Registration stores the user id, name and email in the configuration.
		assertEquals(1, ConfigurationManager.userId.get());
		assertEquals("ann", ConfigurationManager.username.get());
		assertEquals("ann@example.org", ConfigurationManager.userEmail.get());

		// A new settings screen reads the stored login; the one in the field was built before
		// registering.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("ann (ann@example.org)", settings.findPreference("login").getSummary());
		// Clicking the login preference logs out: its title returns to the login prompt and the
		// user id to -1.
		assertEquals("Log in or register", click("login").getTitle());
		assertEquals(-1, ConfigurationManager.userId.get());
	}

	@Test
	public void aRegistrationWithAnEmptyFieldIsRefused() {
		assertFalse(login(new Intent(), "ann", "", "secret", true).isFinishing());
		assertEquals("Fill in every field.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOpenWithToolbarAndClearTheMapCache() throws Exception {
		// The list sits three levels below the root, whose first child is the toolbar.
		ViewGroup root = (ViewGroup) settings.findViewById(android.R.id.list).getParent().getParent().getParent();
		assertEquals("Settings", ((Toolbar) root.getChildAt(0)).getTitle());
		File tile = new File(settings.getCacheDir(), "tiles/12/654/1583");
		tile.getParentFile().mkdirs();
		assertTrue(tile.createNewFile());
		// Clearing removes the whole tiles directory, not just the file.
		click("cacheClear");
		assertFalse(new File(settings.getCacheDir(), "tiles").exists());
	}

	@Test
	public void nad27AndVideoOpenTheUpgradeOfferWithoutPro() {
		// Without Pro, activating does not complete a purchase.
		click("activate");
		assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
		// Refused without Pro: the datum stays WGS84 and the upgrade page opens instead.
		assertFalse(pickDatum("NAD27"));
		assertEquals("WGS84", ConfigurationManager.datum.get());
		assertEquals(settings.getString(R.string.upgrade_url), shadowOf(settings).getNextStartedActivity().getDataString());
		((WelvavexOutdoorsApplication) screen.getApplication()).takeVideo(screen, 7);
		// Video capture also sends a user without Pro to the upgrade page.
		assertEquals(settings.getString(R.string.upgrade_url), shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void nad27AndVideoWorkWithPro() {
		BillingService.grantForTest(PurchaseManager.SKU_PRO);
		// The lower-case name matches and NAD27 is stored in the datum's own spelling.
		assertTrue(pickDatum("nad27"));
		assertEquals("NAD27", ConfigurationManager.datum.get());
		// ED50 is refused even with Pro.
		assertFalse(pickDatum("ED50"));
		((WelvavexOutdoorsApplication) screen.getApplication()).takeVideo(screen, 7);
		ShadowActivity.IntentForResult video = shadowOf(screen).getNextStartedActivityForResult();
		// With Pro, the capture intent starts with the request code passed to takeVideo.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		assertEquals(7, video.requestCode);
	}
}
