/*
 * Handles taps in the navigation drawer list. The tapped position picks an activity class name
 * from the nav_drawer_classes array, the application's navDrawerPicked receives the intent, and
 * the drawer inside contentView is closed.
 */
package com.welvavex.mobile.android.widgets;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;

import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;

/**
 * Opens the screen picked in the navigation drawer once the drawer has closed.
 */
public class NavDrawerListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final View contentView;

	public NavDrawerListener(Activity activity, View contentView) {
		this.activity = activity;
		this.contentView = contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map one to one onto the array's entries, so the drawer list and this array
		// must stay in the same order and length.
		Intent it = new Intent().setClassName(activity, activity.getResources().getStringArray(R.array.nav_drawer_classes)[position]);
		it.putExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", true);
		WelvavexBaseApplication.getInstance().navDrawerPicked(activity, it);
		((DrawerLayout) contentView.findViewById(R.id.drawer_layout)).closeDrawers();
	}
}
