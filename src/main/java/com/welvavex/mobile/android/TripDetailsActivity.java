package com.welvavex.mobile.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.welvavex.mobile.android.fragment.TripDetailsFragment;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Shows one trip's details in a fragment. The left button makes the trip the guide trip and the
 * right button clears it; the right one shows for the guide trip, else the left one (never in the
 * TNP app).
 */
public class TripDetailsActivity extends UtilBarBaseActivity {
	
	protected boolean isGuideTrip;
	protected int tripId;

	protected TripDetailsFragment detailsFragment = null;

	@Override
	protected String getViewTitle() {
		return getString(R.string.tool_trip_detail);
	}

	@Override
	protected int utilViewLayout() {
		return R.layout.trip_details;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because the base class calls setContentView there and a
		// window feature cannot be requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        super.onCreate(savedInstanceState);
        
        // The bar buttons are looked up in super.onCreate, so they are only usable from here on.
        if (!isTNPApp()) {
        	leftButton.setBackgroundResource(R.drawable.button_uguide);
        } else {
        	leftButton.setVisibility(View.INVISIBLE);
        }
        rightButton.setBackgroundResource(R.drawable.button_clear);
        
        Bundle extras = getIntent().getExtras();
        // Fragment manager to set up fragments
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Creating a fragment transaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // If the extra is absent, this field gets 0 while the fragment below gets -1.
        tripId = extras.getInt("tripId");
        setMarkerMove(false);
        // Subclasses can supply their own fragment through this hook.
        detailsFragment = getDetailsFragment();
        detailsFragment.setTripId(extras.getInt("tripId", -1));
        detailsFragment.setServerId(extras.getInt("serverId", -1));
        detailsFragment.setProductId(extras.getInt("productId", -1));
        fragmentTransaction.add(R.id.fragment_container,detailsFragment, "toolfragment");
        fragmentTransaction.commit();
	}
	
	// Subclasses may supply their own details fragment.
	protected TripDetailsFragment getDetailsFragment() {
		return new TripDetailsFragment();
	}
	
	@Override
	public void leftClicked(View sender) {
		Trip trip = detailsFragment.getTrip();
		if (trip != null) {
			// The trip being recorded cannot also be used as the guide.
			if (getOutdoorsApplication().tripActive() && trip.getId() == getOutdoorsApplication().getRecordingTrip().getId()) {
				Toast.makeText(this, R.string.use_active_trip_as_guide_error_msg, Toast.LENGTH_SHORT).show();
			} else {
				// The trip is saved locally before it is handed to the application as the guide
				// trip.
				detailsFragment.saveLocalCopyOfTrip();
				getOutdoorsApplication().setGuideTrip(trip);
				isGuideTrip = true;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// Turns on the guide-trip overlay preference so the map shows it.
				editor.putBoolean(getString(R.string.pref_overlay_guide_trip), true);
				editor.commit();
				Intent intent = new Intent(this, getOutdoorsApplication().getMapActivityClass());
		        // If this is TO, tell the app to open the drawer immediately.
				if (WelvavexBaseApplication.getInstance().isTOApp()) {
					// This key is the one shouldEnableNavDrawer reads, so the map screen opens
					// with the drawer enabled.
					intent.putExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL",
							true);
		    		// Clear the activities above the map activity
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				// Finished so that Back from the map does not return here.
				finish();
			}
		}
	}
	
	@Override
	public void rightClicked(View sender) {
		if (isGuideTrip) {
			getOutdoorsApplication().resetGuideTrip();
		}
		updateViews();
	}
	
	public void createMapPack (View sender) {
		// An other user's trip gets its local copy, as Use as guide makes it, and is handed on by its id.
		detailsFragment.saveLocalCopyOfTrip();
		if (detailsFragment.getTrip() != null)
			tripId = detailsFragment.getTrip().getId();
		Intent intent = new Intent(this, getOutdoorsApplication().getMapPackRegionSelectClass());
		intent.putExtra("tripId", tripId);
        startActivity(intent);
	}
	
	@Override 
	protected void updateViews() {
		// Recomputed on every resume, so a guide trip set or cleared elsewhere is picked up.
		isGuideTrip = (getOutdoorsApplication().guideTrip() != null && getOutdoorsApplication().guideTrip().getId() == tripId);
        if (isGuideTrip) {
        	leftButton.setVisibility(View.INVISIBLE);
        	rightButton.setVisibility(View.VISIBLE);
        } else {
        	leftButton.setVisibility(isTNPApp() ? View.INVISIBLE : View.VISIBLE);
        	rightButton.setVisibility(View.INVISIBLE);
        }
	}

	/**
	 * Does nothing until onCreate has assigned the fragment.
	 */
	public void selectedDetails(View sender) {
		if (detailsFragment != null) {
			detailsFragment.selectedDetails(sender);
		}
	}
	
	public void selectedMap(View sender) {
		if (detailsFragment != null) {
			detailsFragment.selectedMap(sender);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    updateViews();
	}
}
