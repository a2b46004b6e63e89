package com.welvavex.mobile.android;

import java.util.ArrayList;
import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

/**
 * Base of the app's screens: the application, the edition, broadcasts and toasts.
 */
public class WelvavexBaseActivity extends FragmentActivity {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceived(context, intent.getAction(), intent);
		}
	};
	private final List<String> localActions = new ArrayList<String>();
	private final List<String> globalActions = new ArrayList<String>();

	public WelvavexBaseApplication getBaseApplication() {
		return (WelvavexBaseApplication) getApplication();
	}

	/**
	 * True in the TNP edition; this app is the TO edition.
	 */
	public boolean isTNPApp() {
		return false;
	}

	/**
	 * True when the screen was opened as a floating window.
	 */
	public boolean isFloating() {
		return getIntent() != null && getIntent().getBooleanExtra("EXTRA_SHOULD_FLOAT_BOOL", false);
	}

	/**
	 * Delivers the app's local broadcasts of this action to broadcastReceived until the screen is
	 * destroyed.
	 */
	public void registerForLocalBroadcast(String action) {
		localActions.add(action);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(action));
	}

	/**
	 * Same as registerForLocalBroadcast, for system-wide broadcasts.
	 */
	public void registerForBroadcast(String action) {
		if (globalActions.isEmpty() == false)
			unregisterReceiver(receiver);
		globalActions.add(action);
		IntentFilter filter = new IntentFilter();
		for (String a : globalActions)
			filter.addAction(a);
		WelvavexBaseApplication.registerOwnReceiver(this, receiver, filter);
	}

	protected void broadcastReceived(Context context, String action, Intent intent) {
	}

	public void showToast(int stringRes) {
		Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		if (!localActions.isEmpty())
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		if (!globalActions.isEmpty())
			unregisterReceiver(receiver);
		super.onDestroy();
	}
}
