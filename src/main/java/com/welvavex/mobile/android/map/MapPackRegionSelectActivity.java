package com.welvavex.mobile.android.map;

import android.app.Activity;

public class MapPackRegionSelectActivity extends Activity {
}
