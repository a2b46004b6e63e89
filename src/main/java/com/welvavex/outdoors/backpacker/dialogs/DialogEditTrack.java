package com.welvavex.outdoors.backpacker.dialogs;

import com.welvavex.mobile.android.dialogs.DialogPositionPrompt;

/**
 * Edits a track's name and description ("trackName", "trackDesc").
 */
public class DialogEditTrack extends DialogPositionPrompt {
	public DialogEditTrack() {
		nameKey = "trackName";
		descKey = "trackDesc";
	}
}
