package com.welvavex.mobile.android;

import java.util.Arrays;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.welvavex.mobile.android.widgets.NavDrawerListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Base of the app's Application classes; one instance runs.
 */
public class WelvavexBaseApplication extends Application {
	private static WelvavexBaseApplication instance;
	private Location navTarget;
	private Activity navDrawerActivity;
	private Intent navDrawerPick;

	public static WelvavexBaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Ends the navigation before the screens that receive NAVIGATION_FINISH show the target again.
		IntentFilter finish = new IntentFilter("com.welvavex.mobile.android.NAVIGATION_FINISH");
		finish.setPriority(1);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				navTarget = null;
			}
		};
		registerOwnReceiver(this, receiver, finish);
	}

	/**
	 * Registers a receiver of the app's own broadcasts; from Android 8 on it says other apps may
	 * not reach it.
	 */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 26)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	// The point navigated to, or null; its extras hold its "name".
	public Location getNavTarget() {
		return navTarget;
	}

	public void setNavTarget(Location target) {
		navTarget = target;
	}

	// A fix within 20 m reaches the target and ends the navigation.
	public void checkNavTargetReached(Location fix) {
		if (navTarget != null && fix.distanceTo(navTarget) < 20) {
			navTarget = null;
			sendBroadcast(new Intent("com.welvavex.mobile.android.NAVIGATION_UPDATE_CURRENT_POINT_REACHED"));
		}
	}

	public boolean isTOApp() {
		return false;
	}

	public boolean isTablet() {
		return getResources().getBoolean(R.bool.tablet);
	}

	/**
	 * The font of the screen titles; null keeps the system font.
	 */
	public Typeface getTitleFont() {
		return null;
	}

	/**
	 * Opens the upgrade offer: the store page of the full app.
	 */
	public void showUpgradeActivity(Context context) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.upgrade_url)));
		if (!(context instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	public ListAdapter getNavDrawerListAdapter(Activity activity) {
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_activated_1, getResources().getStringArray(R.array.nav_drawer_titles));
	}

	public NavDrawerListener getNavDrawerListener(Activity activity, View contentView) {
		return new NavDrawerListener(activity, contentView);
	}

	public int getCurrentNavDrawerSelection(Activity activity) {
		return Arrays.asList(getResources().getStringArray(R.array.nav_drawer_classes)).indexOf(activity.getClass().getName());
	}

	// The screen picked in the drawer opens once the drawer has closed.
	public void navDrawerPicked(Activity activity, Intent screen) {
		navDrawerActivity = activity;
		navDrawerPick = screen;
	}

	public void onNavDrawerClosed() {
		if (navDrawerPick != null)
			navDrawerActivity.startActivity(navDrawerPick);
		navDrawerActivity = null;
		navDrawerPick = null;
	}

	public Trip getInMemRecordingTrip() {
		return null;
	}
}
