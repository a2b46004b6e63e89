package com.welvavex.mobile.android.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.welvavex.mobile.android.WelvavexBaseApplication;

import stub.push.PushService;

/**
 * Registers the app for pushed messages and takes them as they arrive.
 */
public class GoogleCloudMessagingReceiver extends BroadcastReceiver {
	private static final String SENDER_ID = "welvavex-outdoors";

	/**
	 * Gets a registration token from the push service and keeps it.
	 */
	public static void register() {
		String token = PushService.register(SENDER_ID);
		PreferenceManager.getDefaultSharedPreferences(WelvavexBaseApplication.getInstance()).edit().putString("gcm_token", token).apply();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageManager.getInstance().addMessage(intent.getStringExtra("title"), intent.getStringExtra("body"), intent.getBooleanExtra("promo", false));
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.welvavex.mobile.android.BROADCAST_ACTION_NEW_MESSAGES"));
	}
}
