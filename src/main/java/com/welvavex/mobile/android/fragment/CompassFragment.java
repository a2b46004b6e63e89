package com.welvavex.mobile.android.fragment;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;

public class CompassFragment extends Fragment {
	public void setNavLocation(Location target) { throw new UnsupportedOperationException("Tools"); }
	public void clearNavInfo() { throw new UnsupportedOperationException("Tools"); }
	public void toggleNorthClicked(View sender) { throw new UnsupportedOperationException("Tools"); }
}
