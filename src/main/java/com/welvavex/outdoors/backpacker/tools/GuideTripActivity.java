package com.welvavex.outdoors.backpacker.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.fragment.TripDetailsFragment;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.outdoors.backpacker.android.MyTripsActivity;
import com.welvavex.outdoors.backpacker.android.ToolBaseActivity;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Activity for the guide trip
 */
public class GuideTripActivity extends ToolBaseActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call parent
		super.onCreate(savedInstanceState);

		// start with button set to open
		leftButton.setImageResource(R.drawable.button_open);
	    
		// set button resource
		rightButton.setImageResource(R.drawable.button_clear);

		// Repeated in onResume, so marker moving is switched off each time the activity comes
		// back.
		setMarkerMove(false);
	}
	
	@Override
	public void onResume()
	{
    	// update view
    	super.onResume();
		// Refreshed on every resume, so a guide trip changed while away, such as from the trip
		// list opened by leftClicked, is shown.
		updateGuideTripView();
		setMarkerMove(false);
	}

	private void updateGuideTripView() {
		// get guide trip
		Trip guideTrip = this.getOutdoorsApplication().guideTrip();
		ViewGroup noGuideTripInfo = (ViewGroup)findViewById(R.id.no_guide_trip_info);
		TripDetailsFragment detailsFragment = (TripDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.guide_trip);
		
		// With no guide trip, the fragment is cleared and given -1 as its no-trip id.
		if(guideTrip != null)
		{
			detailsFragment.setTrip(guideTrip);
			detailsFragment.setTripId(guideTrip.getId());
			detailsFragment.setViewType();
			
			// show details
			noGuideTripInfo.setVisibility(View.GONE);
			detailsFragment.getView().setVisibility(View.VISIBLE);
			
			// show clear
			rightButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// hide details
			detailsFragment.setTrip(null);
			
			// show no trip
			detailsFragment.setTripId(-1);
			noGuideTripInfo.setVisibility(View.VISIBLE);
			detailsFragment.getView().setVisibility(View.GONE);
			
			// hide clear
			rightButton.setVisibility(View.INVISIBLE);
		}
		
		// Called in both branches, so the fragment redraws after setTrip in either case.
		detailsFragment.updatedTrip();
	}		
	
	// update to detail view
	public void selectedDetails(View sender)
	{
		// get trip details tool
		TripDetailsFragment detailsFragment = (TripDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.guide_trip);
		
		// show details
		detailsFragment.selectedDetails(sender);
	}

	// update to map view
	public void selectedMap(View sender)
	{
		// get trip details tool
		TripDetailsFragment detailsFragment = (TripDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.guide_trip);
		
		// select map view
		detailsFragment.selectedMap(sender);		
	}
	
	
	@Override
	public void leftClicked(View view) {
		// show trip selection screen
		Intent it = new Intent(GuideTripActivity.this, MyTripsActivity.class);
		// Only on tablets is the trip list asked to float.
		if(WelvavexBaseApplication.getInstance().isTablet()) {
			it.putExtra("EXTRA_SHOULD_FLOAT_BOOL", true);
		}
		startActivity(it);
	}			

	
	@Override
	public void rightClicked(View view) {
		// The view is rebuilt right after the reset instead of waiting for the next onResume.
		this.getOutdoorsApplication().resetGuideTrip();
		updateGuideTripView();
	}			

	@Override
	protected String getViewTitle() {
		return getString(R.string.tool_guide);
	}

	@Override
	protected int toolViewLayout() {
		return R.layout.guide_trip_activity;
	}

	@Override
	protected String getToolName() {
		return getString(R.string.tool_guide);
	}
	
	
	/**********************************/
    /* Public methods                 */
    /**********************************/
    @Override
    public void NavUpButtonClicked(View v) {
        // Cleanup is skipped in the TNP app; finish always runs.
        if (this.isTNPApp() == false)
        {
            OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();

            // if we aren't recording, stop the trip recording service
            if (!getOutdoorsApplication().isRecording()) {
                this.stopTripRecordingService();
            }

            // shutdown the compass
            AndroidCompassHelper.getInstance().stop();

            // clean up the billing service
            PurchaseManager.getInstance().detach();
        }
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.isTNPApp() == false) {
            // Only the first Back event runs cleanup; the key still reaches the base class.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();
    
                // if we aren't recording, stop the trip recording service
                if (!getOutdoorsApplication().isRecording()) {
                    this.stopTripRecordingService();
                }
    
                // shutdown the compass sensor
                AndroidCompassHelper.getInstance().stop();
    
                // clean up the billing service
                PurchaseManager.getInstance().detach();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	public void createMapPack(View sender)
	{
		Trip trip = getOutdoorsApplication().guideTrip();
		// Does nothing when no guide trip is set.
		if(trip != null) {
			Intent it = new Intent(this, getOutdoorsApplication().getMapPackRegionSelectClass());
			it.putExtra("tripId", trip.getId());
			startActivity(it);
		}
	}
}
