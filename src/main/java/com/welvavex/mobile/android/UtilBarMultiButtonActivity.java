package com.welvavex.mobile.android;

import android.view.View;
import android.widget.Button;

public abstract class UtilBarMultiButtonActivity extends UtilBarBaseActivity {
	protected Button button1, button2;
	public void button1Clicked(View sender) { throw new UnsupportedOperationException("Off-the-grid maps"); }
	public void button2Clicked(View sender) { throw new UnsupportedOperationException("Off-the-grid maps"); }
}
