package com.welvavex.outdoors.backpacker.dialogs;

import android.app.Activity;

public class DialogEditRoute extends Activity {
}
