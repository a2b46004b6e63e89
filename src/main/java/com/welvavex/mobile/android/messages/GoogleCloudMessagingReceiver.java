package com.welvavex.mobile.android.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import stub.push.PushService;

/**
 * Registers the app for pushed messages and takes them as they arrive.
 */
public class GoogleCloudMessagingReceiver extends BroadcastReceiver {
	private static final String SENDER_ID = "welvavex-outdoors";

	/**
	 * Registers the app with the push service for pushed messages.
	 */
	public static void register() {
		PushService.register(SENDER_ID);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		MessageManager.getInstance().addMessage(intent.getStringExtra("title"), intent.getStringExtra("body"), intent.getBooleanExtra("promo", false));
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.welvavex.mobile.android.BROADCAST_ACTION_NEW_MESSAGES"));
	}
}
