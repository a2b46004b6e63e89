/*
 * Footer left and right clicks reach button1Clicked and button2Clicked, which do nothing until a
 * subclass overrides them.
 */
package com.welvavex.mobile.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The footer's left and right buttons serve as button1 and button2.
 */
public abstract class UtilBarMultiButtonActivity extends UtilBarBaseActivity {
	protected Button button1, button2;

	public void button1Clicked(View sender) {
	}

	public void button2Clicked(View sender) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons are copied after super.onCreate, so button1 and button2 are null before it.
		button1 = leftButton;
		button2 = rightButton;
	}

	@Override
	public void leftClicked(View sender) {
		button1Clicked(sender);
	}

	@Override
	public void rightClicked(View sender) {
		button2Clicked(sender);
	}
}
