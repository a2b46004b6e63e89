package com.welvavex.mobile.android;

import android.app.Activity;

public class HelpActivity extends Activity {
}
