package com.welvavex.mobile.android;

/**
 * Base of the outdoors app's screens.
 */
public class OutdoorsBaseActivity extends WelvavexBaseActivity {

	public OutdoorsApplication getOutdoorsApplication() {
		return (OutdoorsApplication) getApplication();
	}
}
