package com.welvavex.mobile.android.fragment;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.R;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;

/**
 * Shows the heading and the navigation target's bearing and distance from the last fix, from
 * true or magnetic north.
 */
public class CompassFragment extends Fragment implements Runnable {
	private TextView view;
	private Location target;
	private boolean trueNorth = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AndroidCompassHelper.getInstance().start(this);
		run();
	}

	@Override
	public void onPause() {
		AndroidCompassHelper.getInstance().stop();
		super.onPause();
	}

	public void setNavLocation(Location target) {
		this.target = target;
		run();
	}

	public void clearNavInfo() {
		setNavLocation(null);
	}

	public void toggleNorthClicked(View sender) {
		trueNorth = !trueNorth;
		run();
	}

	/**
	 * Shows it all again; the compass calls it on each new heading.
	 */
	@Override
	public void run() {
		Location fix = ((OutdoorsApplication) WelvavexBaseApplication.getInstance()).getLastFix();
		// True north lies the declination east of magnetic north; it is unknown without a fix. The
		// compass reads from magnetic north, a fix's bearing from true north.
		float declination = fix == null ? 0 : new GeomagneticField((float) fix.getLatitude(), (float) fix.getLongitude(), (float) fix.getAltitude(), fix.getTime()).getDeclination();
		float fromMagnetic = trueNorth ? declination : 0;
		String text = getString(R.string.compass_heading, (AndroidCompassHelper.getInstance().getHeading() + fromMagnetic + 360) % 360,
			getString(trueNorth ? R.string.true_north : R.string.magnetic_north));
		if (target != null && fix == null)
			text += getString(R.string.compass_target_no_fix, target.getExtras().getString("name"));
		else if (target != null) {
			float distance = fix.distanceTo(target);
			text += getString(R.string.compass_target, target.getExtras().getString("name"), (fix.bearingTo(target) - declination + fromMagnetic + 720) % 360,
				distance < 1000 ? getString(R.string.metres, distance) : getString(R.string.kilometres, distance / 1000));
		}
		view.setText(text);
	}
}
