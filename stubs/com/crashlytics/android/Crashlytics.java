/*
 * Stand-in for the Crashlytics crash-report kit, which is not served here: it keeps the user data
 * and keys it is given and sends nothing.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
	private static Crashlytics instance;

	public final CrashlyticsCore core = new CrashlyticsCore();

	public Crashlytics() {
		instance = this;
	}

	public static Crashlytics getInstance() {
		return instance;
	}
}
