package com.welvavex.mobile.android.fragment;

import android.support.v4.app.Fragment;

public class ChartsFragment extends Fragment {
	public void showElevation(boolean elevation) { throw new UnsupportedOperationException("Tools"); }
	public void showTime(boolean time) { throw new UnsupportedOperationException("Tools"); }
	public void updateChart() { throw new UnsupportedOperationException("Tools"); }
	public void updateStats() { throw new UnsupportedOperationException("Tools"); }
	public void updateStats(boolean force) { throw new UnsupportedOperationException("Tools"); }
}
