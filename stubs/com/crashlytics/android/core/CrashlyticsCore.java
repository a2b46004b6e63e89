/*
 * Stand-in for the Crashlytics core, which is not served here: it keeps what it is given.
 */
package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

public class CrashlyticsCore {
	public final Map<String, String> values = new HashMap<String, String>();

	public void setUserIdentifier(String id) {
		values.put("userIdentifier", id);
	}

	public void setUserName(String name) {
		values.put("userName", name);
	}

	public void setUserEmail(String email) {
		values.put("userEmail", email);
	}

	public void setString(String key, String value) {
		values.put(key, value);
	}
}
