/*
 * Shows the trip currently being recorded in a trip-details fragment, or an info panel when no
 * trip is recording, and lets the user close that trip or build a map pack for it.
 * updateTripStatus reads the recording-trip id from ConfigurationManager and switches the
 * fragment, the info panel and the clear button to match. It runs on create, after a trip is
 * created or closed, and on resume in the TO app, where it only rebinds a changed trip. The
 * ITripEditActivity callbacks store the trip and the chosen track, route or point in inherited
 * fields, then open a confirmation alert or an edit dialog under a request code. Back and up run
 * the shared shutdown steps unless this is the TNP app.
 */
package com.welvavex.outdoors.backpacker.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welvavex.mobile.android.ITripEditActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.dialogs.DialogPositionPrompt;
import com.welvavex.mobile.android.fragment.TripDetailsFragment;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.android.ToolBaseActivity;
import com.welvavex.outdoors.backpacker.dialogs.DialogEditRoute;
import com.welvavex.outdoors.backpacker.dialogs.DialogEditTrack;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.PrecisionLocation;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;

/**
 * Activity for the active trip
 */
public class ActiveTripActivity extends ToolBaseActivity  implements ITripEditActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call parent
		super.onCreate(savedInstanceState);
		
		// update buttons
		leftButton.setVisibility(View.INVISIBLE);
		// The right button acts as the clear button; rightClicked answers it with the close-trip
		// prompt.
		rightButton.setImageResource(R.drawable.button_clear);
		
		// Syncs the fragment, info panel and clear button with the recording state before the
		// first display.
		updateTripStatus();		
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.tool_active_trip);
	}

	@Override
	protected int toolViewLayout() {
		return R.layout.active_trip_activity;
	}

	@Override
	protected String getToolName() {
		return getString(R.string.tool_active_trip);
	}
	
	protected void updateTripStatus() {
		// Passing false forces the recording trip to be rebound even if the fragment already shows
		// it.
		updateTripStatus(false);
	}

	/**
	 * With onNewTripOnly true, a recording trip is rebound only when the fragment holds a
	 * different Trip object; the check compares references, not ids, so a resume with the same
	 * object leaves the view untouched.
	 */
	protected void updateTripStatus(boolean onNewTripOnly) {
		TripDetailsFragment detailsFragment = (TripDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.active_trip);
		ViewGroup noActiveTripInfo = (ViewGroup)findViewById(R.id.no_active_trip_info);

        long identifier = ConfigurationManager.currentlyRecordingTripId.get();
        // -1 means no trip is being recorded
        if(identifier != -1L)
		{
            Trip recordingTrip = getOutdoorsApplication().getRecordingTrip();
			if(!onNewTripOnly || detailsFragment.getTrip() != recordingTrip)
			{
				detailsFragment.setTrip(recordingTrip);
				detailsFragment.getView().setVisibility(View.VISIBLE);
				// The id is read from the configuration again and cast to int for the fragment.
				detailsFragment.setTripId((int)ConfigurationManager.currentlyRecordingTripId.get());

				noActiveTripInfo.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Only the id is reset to -1; the fragment's Trip object is not cleared here, just
			// hidden.
			detailsFragment.setTripId(-1);
			detailsFragment.getView().setVisibility(View.GONE);
			noActiveTripInfo.setVisibility(View.VISIBLE);
			// INVISIBLE hides the clear button but keeps its space in the layout.
			rightButton.setVisibility(View.INVISIBLE);
		}
	}		

	@Override
	public void leftClicked(View sender) {
		gotoRequest();
	}			

	@Override
	public void rightClicked(View sender) {
		showCloseTripPrompt();
	}
	
    @Override
    public void onResume() {
    	// call super
    	super.onResume();
    	
    	// Only the TO app refreshes on resume, and then only when the recording trip has changed.
    	if(WelvavexBaseApplication.getInstance().isTOApp()) {
    		updateTripStatus(true);
    	}
    }
    
    @Override
	protected void createdTrip()
	{
		super.createdTrip();
		// Re-reads the recording id after the base class has created the trip so the new trip
		// appears at once.
		updateTripStatus();
	}

	@Override
	protected void closeActiveTrip()
	{
		super.closeActiveTrip();
		// Re-reads the recording id after the base class closes the trip so the view switches to
		// the no-trip panel.
		updateTripStatus();
	}
    
	public void createMapPack(View sender)
	{
		Trip trip = getOutdoorsApplication().getRecordingTrip();
		// With no recording trip the tap does nothing.
		if(trip != null) {
			Intent it = new Intent(this, getOutdoorsApplication().getMapPackRegionSelectClass());
			it.putExtra("tripId", trip.getId());
			startActivity(it);
		}
	}
	
	// Interface ITripEditActivity
	@Override
	public void launchDeleteTrackDialog(Trip trip, Track track) {
		safelyAssignCurrentTrip(trip);
		activeTrack = track;
    	// Request code 37 marks this alert as a track deletion for the inherited alert handling.
    	showAlertDialog(37, R.string.title_confirm_deletion_track, R.string.action_confirm_deletion_track, R.string.action_delete, R.string.cancel);		
    }
	
	@Override
	public void launchEditTrackDialog(Trip trip, Track track)
    {
		safelyAssignCurrentTrip(trip);
		activeTrack = track;
		
		Intent it = new Intent(this, DialogEditTrack.class);
		it.putExtra("trackName", track.getName());
		it.putExtra("trackDesc", track.getDescription());
		// The edited name and description come back through onActivityResult under request code
		// 38.
		startActivityForResult(it, 38);
    }
	
	@Override
    public void launchDeleteRouteDialog(Trip trip, Route route)
    {
		safelyAssignCurrentTrip(trip);
		selectedRoute = route;
    	// A null route still replaces the stored trip and clears selectedRoute, but shows no
    	// prompt.
    	if (selectedRoute != null) {
    		showAlertDialog(102, R.string.title_confirm_deletion_route, R.string.action_confirm_deletion_route, R.string.action_delete, R.string.cancel);
    	}
    }
	
	@Override
    public void launchEditRouteDialog(Trip trip, Route route)
    {
		safelyAssignCurrentTrip(trip);
		selectedRoute = route;
		
		Intent it = new Intent(this, DialogEditRoute.class);
		// Unlike the delete path, route must not be null here, because its name is read.
		it.putExtra("routeName", route.getName());
		it.putExtra("routeDesc", route.getDescription());
		startActivityForResult(it, 103);
    }
	
	@Override
	public void launchEditPositionDialog(Trip trip, PointOfInterest poi) {
        safelyAssignCurrentTrip(trip);
        setActivePoi(poi, trip, null);
        
        Intent it = new Intent(this, DialogPositionPrompt.class);
        it.putExtra("extra_bool_location_provided", true);
        // The intent reads activePoi, the field setActivePoi has just set, rather than the poi
        // argument.
        it.putExtra("extra_lat", activePoi.getLatitude());
        it.putExtra("extra_long", activePoi.getLongitude());
        it.putExtra("extra_name", activePoi.getName());
        it.putExtra("extra_desc", activePoi.getDescription());   
        PrecisionLocation precLoc = activePoi.getPrecisionLocation();
        // Mode is sent only for a precision location with a known mode, and accuracy only when one
        // is present.
        if (precLoc != null && (precLoc.getMode() != PrecisionLocation.Mode.UNKNOWN.getIntValue())) {
            it.putExtra("extra_mode", precLoc.getMode());
            if (precLoc.hasAccuracy()) {
                it.putExtra("extra_accuracy", precLoc.getAccuracy());
            }
        }
        startActivityForResult(it, 17);
	}
	
	@Override
	public void launchDeletePositionDialog(Trip trip, PointOfInterest poi) {
	    safelyAssignCurrentTrip(trip);
        setActivePoi(poi, trip, null);
        // Request code 34 marks this alert as a point deletion.
        showAlertDialog(34, R.string.title_confirm_deletion_point, R.string.action_confirm_deletion_point, R.string.action_delete, R.string.cancel);
	}
	
    /**
     * Replaces activeTrip while holding the outgoing trip's write lock; the new trip itself is not
     * locked.
     */
    public void safelyAssignCurrentTrip(Trip trip) {
        if (activeTrip != null) {
        Trip tempTrip = null;
            activeTrip.writeLock();
        try {
            tempTrip = activeTrip;
            activeTrip = trip;
        } finally {
            // Unlocks through tempTrip because activeTrip already points to the new trip when
            // finally runs.
            tempTrip.writeUnlock();
        }
		} else {
			// With no previous trip there is no lock to take.
			activeTrip = trip;
		}
	}

    @Override
    public void NavUpButtonClicked(View v) {
        // The TNP app skips the shutdown steps; the activity finishes in both cases.
        if (this.isTNPApp() == false) {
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
            // Only the first back key-down (repeat count 0) runs the shutdown steps, so a held key
            // does not repeat them.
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
        // The key is always passed on to the superclass, so back keeps its normal handling after
        // the shutdown steps.
        return super.onKeyDown(keyCode, event);
    }	
}
