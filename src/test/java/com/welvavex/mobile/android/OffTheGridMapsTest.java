/*
 * Covers the offline maps screen against a stub web service and stub billing: the catalogue and
 * its tabs, refreshing each tab, bundle downloads through DownloadManager, buying, map packs made
 * from a trip, and map links. Purchases are granted through BillingService during a test and reset
 * in tearDown. Most checks poll with waitFor, which idles the main looper between tries, and read
 * the list through text(), which joins the visible texts one per line. Downloads are matched
 * through the highest download_id in the app's database.
 */
package com.welvavex.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.*;
import android.widget.TextView;

import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.map.DigitalMapBundlesManager;
import com.welvavex.mobile.android.map.MapPackRegionSelectActivity;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.android.SettingsActivity;
import com.welvavex.outdoors.gpsapp.dao.DatabaseHelper;

import stub.billing.BillingService;
import stub.server.WebService;

@RunWith(RobolectricTestRunner.class)
public class OffTheGridMapsTest {
	private WebService server;
	/**
	 * Robolectric's application, used for system services, files, strings and the database.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = new WebService(0, "stubs/webservice-data.json");
		ConfigurationManager.serverUrl.set("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop();
		// Grants made by a test are cleared so the next one starts with nothing bought.
		BillingService.resetForTest();
	}

	@Test
	public void listsTheCatalogueAndTheTabsFilterIt() throws Exception {
		OffTheGridMapsActivity a = open(new Intent());
		// Texts are joined one per line, so this matches the Montana entry's name and status
		// followed by Utah's name.
		waitFor(() -> text(a.otgList).contains("Montana Wilderness Map Bundle\nFor sale\nUtah"));
		// Granting bundle 101 makes Colorado the only entry on the purchased tab below.
		BillingService.grantForTest(PurchaseManager.SKU_BUNDLE + 101);
		a.findViewById(R.id.tab_purchased).performClick();
		waitFor(() -> text(a.otgList).equals("Colorado State Map Bundle\nPurchased\n"));
		a.findViewById(R.id.tab_device).performClick();
		// With nothing on the device the tab shows the help bubble in place of the list.
		waitFor(() -> a.findViewById(R.id.help_bubble_bottom).isShown() && !a.otgList.isShown());
	}

	@Test
	public void refreshReSyncsEachTab() throws Exception {
		OffTheGridMapsActivity a = open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_TAB_TYPE, 1));
		BillingService.grantForTest(PurchaseManager.SKU_BUNDLE + 102);
		a.button2.performClick();
		waitFor(() -> text(a.otgList).contains("Utah") && a.button2.isEnabled());
		// A 7-tile pack written straight to the database, so the device tab lists it without any
		// download.
		sql("INSERT INTO map_packs (name, min_lat, min_lon, max_lat, max_lon, tiles_total) VALUES (?, ?, ?, ?, ?, ?)", "Zion", 37.26, -112.95, 37.27, -112.94, 7);
		a.findViewById(R.id.tab_device).performClick();
		// Reads 0 of 7 until the refresh below fetches the tiles.
		waitFor(() -> text(a.otgList).equals("Zion\n0 of 7 tiles\n"));
		a.button2.performClick();
		waitFor(() -> text(a.otgList).equals("Zion\n7 of 7 tiles\n"));
		// The refresh writes its tiles under the cache's tiles directory.
		assertTrue(new File(app.getCacheDir(), "tiles/14/3051/6362").exists());
		Preference clear = Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("cacheClear");
		// Calls the listener directly, as a tap would; after clearing, a new screen reads 0 of 7
		// again.
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		OffTheGridMapsActivity b = open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_TAB_TYPE, 2));
		waitFor(() -> text(b.otgList).equals("Zion\n0 of 7 tiles\n"));
		b.button2.performClick();
		waitFor(() -> text(b.otgList).equals("Zion\n7 of 7 tiles\n"));
	}

	@Test
	public void startsTheDownloadOfAKnownPlaceOnly() throws Exception {
		BillingService.grantForTest(PurchaseManager.SKU_BUNDLE + 101);
		// Place 2 with bundle 101 granted requests a file URL ending in /files/101.
		ShadowDownloadManager dm = download(2);
		assertTrue(shadowOf(dm.getRequest(downloadId())).getUri().toString().endsWith("/files/101"));
		// Marks the request successful and broadcasts completion, as DownloadManager does.
		downloadEnds(dm, DownloadManager.STATUS_SUCCESSFUL);
		OffTheGridMapsActivity a = open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_TAB_TYPE, 2));
		waitFor(() -> text(a.otgList).equals("Colorado State Map Bundle\nOn device\n"));
		// Place 99 has no download info, so a toast says so and nothing is requested.
		open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_START_DOWNLOAD_PLACE_ID, 99));
		waitFor(() -> toast(R.string.unable_to_retrieve_download_info));
		ShadowToast.reset();
		// Utah's bundle is not bought.
		open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_START_DOWNLOAD_PLACE_ID, 4));
		// The count stays at 1: neither place 99 nor place 4 added a request.
		waitFor(() -> toast(R.string.unable_to_retrieve_download_info) && dm.getRequestCount() == 1);
	}

	@Test
	public void aFailedDownloadToastsTheReason() throws Exception {
		BillingService.grantForTest(PurchaseManager.SKU_BUNDLE + 102);
		// Place 4 with bundle 102 granted; the failed status ends in the unknown-error toast.
		downloadEnds(download(4), DownloadManager.STATUS_FAILED);
		waitFor(() -> toast(R.string.off_the_grid_maps_error_unknown));
	}

	@Test
	public void buyingShowsUnpaidAndBackClosesTheTrayFirst() throws Exception {
		OffTheGridMapsActivity a = open(new Intent());
		waitFor(() -> text(a.otgList).contains("Utah"));
		find(a.otgList, "Utah").performClick();
		// While the item's tray is open Back is consumed: the key returns true and the screen
		// stays.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The tray's Buy button has gone and the activity is not finishing.
		assertFalse(text(a.otgList).contains("Buy") || a.isFinishing());
		find(a.otgList, "Utah").performClick();
		find(a.otgList, "Buy").performClick();
		// With nothing granted the purchase does not complete and the toast says so.
		assertTrue(toast(R.string.purchase_not_completed));
	}

	@Test
	public void aMapPackMadeForATripShowsOnTheDeviceTab() throws Exception {
		sql("INSERT INTO trips (_id, name) VALUES (?, ?)", 7, "Bear Lake");
		// Two points of trip 7; the pack made from them comes to 9 tiles, as checked below.
		sql("INSERT INTO pois (trip_id, lat, lon) VALUES (?, ?, ?), (?, ?, ?)", 7, 40.313, -105.646, 7, 40.3162, -105.6502);
		OffTheGridMapsActivity a = open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_TAB_TYPE, 2));
		// Pro is granted after the screen opens and before button1 is clicked.
		BillingService.grantForTest(PurchaseManager.SKU_PRO);
		a.button1.performClick();
		Intent select = shadowOf(a).getNextStartedActivity();
		// The region picker is first opened with no trip (-1); trip 7 is put on the same intent
		// before it is built.
		assertEquals(-1, select.getIntExtra("tripId", 0));
		Robolectric.buildActivity(MapPackRegionSelectActivity.class, select.putExtra("tripId", 7)).setup().get()
			.findViewById(R.id.create_map_pack).performClick();
		waitFor(() -> text(a.otgList).equals("Bear Lake\n9 of 9 tiles\n"));
	}

	@Test
	public void mapLinksOpenThePlaceBundle() throws Exception {
		// Loads the bundle catalogue so links can be matched to places; waitFor polls the static
		// in-progress flag.
		DigitalMapBundlesManager.getInstance().syncDigitalMapBundles(false, false, null);
		waitFor(() -> !DigitalMapBundlesManager.getDmbSyncInProgress());
		// A map link to an unknown place gets -1, while an index link carries no place extra at
		// all.
		assertEquals(-1, link("MAPS/Nowhere").getIntExtra(OffTheGridMapsActivity.EXTRA_VIEW_PLACE_ID, 0));
		assertFalse(link("MAPS/INDEX").hasExtra(OffTheGridMapsActivity.EXTRA_VIEW_PLACE_ID));
		// A county path under colorado picks the Colorado bundle, the only entry listed.
		OffTheGridMapsActivity a = open(link("MAPS/colorado/County/Larimer"));
		waitFor(() -> text(a.otgList).equals("Colorado State Map Bundle\nFor sale\n"));
		server.stop();
		// With the server stopped, a new sync ends with loading errors.
		DigitalMapBundlesManager.getInstance().syncDigitalMapBundles(false, false, null);
		waitFor(() -> DigitalMapBundlesManager.getInstance().hasLoadingErrors());
	}

	private Intent link(String path) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("welvavex://open/" + path));
		// Returns the intent the link activity starts, not the activity.
		return shadowOf(Robolectric.buildActivity(DeepLinkingActivity.class, view).setup().get()).getNextStartedActivity();
	}

	private ShadowDownloadManager download(int placeId) throws Exception {
		open(new Intent().putExtra(OffTheGridMapsActivity.EXTRA_START_DOWNLOAD_PLACE_ID, placeId));
		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
		// Waits until one request exists and the downloads table has recorded its id.
		waitFor(() -> dm.getRequestCount() == 1 && downloadId() >= 0);
		return dm;
	}

	private void downloadEnds(ShadowDownloadManager dm, int status) {
		// The shadow request is looked up by the id stored in downloads, so it is the one the app
		// started.
		shadowOf(dm.getRequest(downloadId())).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId()));
	}

	private long downloadId() {
		// IFNULL gives -1 on an empty table, which download() reads as not yet recorded.
		return DatabaseHelper.db(app).compileStatement("SELECT IFNULL(MAX(download_id), -1) FROM downloads").simpleQueryForLong();
	}

	private void sql(String sql, Object... args) {
		DatabaseHelper.db(app).execSQL(sql, args);
	}

	private boolean toast(int res) {
		return app.getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	private OffTheGridMapsActivity open(Intent intent) {
		// setClass keeps the given extras and points the intent at this screen.
		return Robolectric.buildActivity(OffTheGridMapsActivity.class, intent.setClass(app, OffTheGridMapsActivity.class)).setup().get();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 100 tries 50 ms apart, about five seconds; the final assert makes a timeout fail.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static String text(View v) {
		// A hidden view adds nothing, nor do its children; a text view with text adds it and a
		// newline, e.g. "Zion\n0 of 7 tiles\n" for one two-line row.
		String s = v.isShown() && v instanceof TextView && ((TextView) v).length() > 0 ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static View find(View v, String text) {
		ArrayList<View> found = new ArrayList<View>();
		v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException when no view shows the text.
		return found.get(0);
	}
}
