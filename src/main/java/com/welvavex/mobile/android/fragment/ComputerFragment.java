package com.welvavex.mobile.android.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

public class ComputerFragment extends Fragment {
	public void updateStats() { throw new UnsupportedOperationException("Tools"); }
	public Dialog showChoices() { throw new UnsupportedOperationException("Tools"); }
}
