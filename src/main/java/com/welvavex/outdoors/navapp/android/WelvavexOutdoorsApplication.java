package com.welvavex.outdoors.navapp.android;

import android.content.Context;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.WelvavexBaseActivity;

/**
 * The Welvavex Outdoors ("TO") edition.
 */
public class WelvavexOutdoorsApplication extends OutdoorsApplication {

	@Override
	public boolean isTOApp() {
		return true;
	}

	public void takeVideo(WelvavexBaseActivity activity, int activityRequestCode) {
		throw new UnsupportedOperationException("Messages, login, settings, the edition's gated features");
	}

	public boolean changeDatum(String datum, Context context) {
		throw new UnsupportedOperationException("Messages, login, settings, the edition's gated features");
	}
}
