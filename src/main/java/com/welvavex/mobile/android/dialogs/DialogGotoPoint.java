package com.welvavex.mobile.android.dialogs;

import android.app.Activity;

public class DialogGotoPoint extends Activity {
}
