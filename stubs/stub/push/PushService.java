/*
 * Stand-in for the push-messaging service (GCM), which is not served here. It hands out a
 * registration token; a pushed message is delivered as the broadcast the app's receiver declares.
 */
package stub.push;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class PushService {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static String token;

	public static synchronized String register(String senderId) {
		if (token == null)
			token = senderId + ":" + UUID.randomUUID();
		return token;
	}

	/**
	 * Delivers a message to the app as the push service would.
	 */
	public static void push(Context context, String title, String body, boolean promo) {
		Intent it = new Intent(ACTION_RECEIVE);
		it.setPackage(context.getPackageName());
		it.putExtra("title", title);
		it.putExtra("body", body);
		it.putExtra("promo", promo);
		context.sendBroadcast(it);
	}
}
