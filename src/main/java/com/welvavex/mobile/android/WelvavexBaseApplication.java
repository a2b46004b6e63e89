package com.welvavex.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;

import com.welvavex.mobile.android.widgets.NavDrawerListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Base of the app's Application classes; one instance runs.
 */
public class WelvavexBaseApplication extends Application {
	private static WelvavexBaseApplication instance;

	public static WelvavexBaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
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
		throw new UnsupportedOperationException("Tools: navigation drawer");
	}

	public NavDrawerListener getNavDrawerListener(Activity activity, View contentView) {
		throw new UnsupportedOperationException("Tools: navigation drawer");
	}

	public int getCurrentNavDrawerSelection(Activity activity) {
		throw new UnsupportedOperationException("Tools: navigation drawer");
	}

	public void onNavDrawerClosed() {
		throw new UnsupportedOperationException("Tools: navigation drawer");
	}

	public Trip getInMemRecordingTrip() {
		return null;
	}
}
