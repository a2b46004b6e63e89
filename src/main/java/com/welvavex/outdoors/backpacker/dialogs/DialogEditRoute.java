package com.welvavex.outdoors.backpacker.dialogs;

import com.welvavex.mobile.android.dialogs.DialogPositionPrompt;

/**
 * Edits a route's name and description ("routeName", "routeDesc").
 */
public class DialogEditRoute extends DialogPositionPrompt {
	public DialogEditRoute() {
		nameKey = "routeName";
		descKey = "routeDesc";
	}
}
