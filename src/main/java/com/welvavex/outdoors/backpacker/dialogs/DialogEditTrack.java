package com.welvavex.outdoors.backpacker.dialogs;

import android.app.Activity;

public class DialogEditTrack extends Activity {
}
