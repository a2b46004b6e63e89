/*
 * Shows a finished trip for review and offers two ways out: the left button makes it the guide
 * trip overlaid on the map, and the right button resumes recording it. Both paths open the map
 * activity and finish this screen; in the TO app they also add the nav-drawer extra and clear the
 * task. The ITripEditActivity callbacks store the trip and the track, route or point being edited,
 * then open either a confirmation alert or an edit activity keyed by a request code.
 * safelyAssignCurrentTrip replaces activeTrip while holding the previous trip's write lock.
 */
package com.welvavex.outdoors.backpacker.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.welvavex.mobile.android.ITripEditActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.TripDetailsActivity;
import com.welvavex.mobile.android.dialogs.DialogPositionPrompt;
import com.welvavex.mobile.android.fragment.TripDetailsFragment;
import com.welvavex.mobile.android.fragments.TripReviewFragment;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.dialogs.DialogEditRoute;
import com.welvavex.outdoors.backpacker.dialogs.DialogEditTrack;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.PrecisionLocation;
import com.welvavex.outdoors.gpsapp.dao.Route;
import com.welvavex.outdoors.gpsapp.dao.Track;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;

public class TripReviewActivity extends TripDetailsActivity implements ITripEditActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // rightButton is found in ToolBaseActivity's onCreate, so this must come after super; it
        // gets the continue artwork.
        rightButton.setBackgroundResource(R.drawable.button_continue);
        setMarkerMove(false);
    }

    @Override
    protected TripDetailsFragment getDetailsFragment() {
        // The parent detail screen hosts this fragment, which supplies the review view.
        return new TripReviewFragment();
    }

    @Override
    protected void updateViews()
    {
        // isGuideTrip is true only when the application has a guide trip and its id equals this
        // screen's tripId.
        isGuideTrip = getOutdoorsApplication().guideTrip() != null && getOutdoorsApplication().guideTrip().getId() == tripId;
    }

    @Override
    public void leftClicked(View sender)
    {
        // Use the trip as guide trip, overlay it on map and finish
        Trip trip = detailsFragment.getTrip();
        if(trip != null)
        {
            // The trip currently being recorded cannot also be the guide trip, so this case only
            // shows an error.
            if(getOutdoorsApplication().tripActive() && trip.getId() == getOutdoorsApplication().getRecordingTrip().getId())
            {
                Toast.makeText(this, R.string.use_active_trip_as_guide_error_msg, Toast.LENGTH_SHORT).show();
            }
            else
            {
                getOutdoorsApplication().setGuideTrip(trip);
                isGuideTrip = true;
                // Turns on the guide-trip overlay preference. commit writes it synchronously,
                // before the map activity is started.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean(getString(R.string.pref_overlay_guide_trip), true);
                editor.commit();

                Intent intent = new Intent(TripReviewActivity.this, getOutdoorsApplication().getMapActivityClass());

                if (WelvavexBaseApplication.getInstance().isTOApp())
                {
                    intent.putExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", true);
                    // NEW_TASK together with CLEAR_TOP returns to an existing map activity,
                    // clearing the screens above it, rather than stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void rightClicked(View sender)
    {
        // Continue recording the trip and finish
        Trip trip = detailsFragment.getTrip();
        if(trip != null)
        {
            // A trip that is about to be continued stops being the guide trip first.
            if(isGuideTrip)
            {
                getOutdoorsApplication().resetGuideTrip();
                isGuideTrip = false;
            }

            // If another trip is recording, it is closed before this one resumes. Continuing the
            // trip that is already recording is refused.
            if(getOutdoorsApplication().tripActive())
            {
                // Trip is already active, check to see if it is the same as the one we are continuing
                if(getOutdoorsApplication().getRecordingTrip().getId() == trip.getId())
                {
                    // We were told to continue the currently active trip - error out
                    Toast.makeText(this, R.string.error_continue_active_trip, Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    // Close the currently active trip before continuing a different one
                    closeActiveTrip(false);
                }
            }

            // The recorder reuses the trip's own activity type. It is installed first, then the
            // configured recording id, then the application's recording trip, all pointing at this
            // trip.
            ActivityRecorder activityRecorder = new ActivityRecorder(trip.getActivity(), trip, this);

            getOutdoorsApplication().setActivityRecorder(activityRecorder);
            ConfigurationManager.currentlyRecordingTripId.set(trip.getId());
            getOutdoorsApplication().setRecordingTrip(trip);
            
            Intent intent = new Intent(this, getOutdoorsApplication().getMapActivityClass());
            
            if (WelvavexBaseApplication.getInstance().isTOApp())
            {
	            intent.putExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", true);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            }

            startActivity(intent);
            finish();
        }
    }
    

    @Override
    public void launchDeleteTrackDialog(Trip trip, Track track)
    {
    	// Each edit and delete callback first stores the trip through safelyAssignCurrentTrip,
    	// then the item, so the dialog's result handling can find both.
    	safelyAssignCurrentTrip(trip);
		activeTrack = track;

		// Alert id 37 confirms deleting the track; 102 and 34 below confirm deleting a route and a
		// point.
		showAlertDialog(37, R.string.title_confirm_deletion_track, R.string.action_confirm_deletion_track, R.string.action_delete, R.string.cancel);		
    }

    @Override
    public void launchDeleteRouteDialog(Trip trip, Route route)
    {
    	safelyAssignCurrentTrip(trip);

        selectedRoute = route;
        
        // A null route shows no prompt, but selectedRoute is still overwritten with null.
        if (selectedRoute != null)
        {
        	showAlertDialog(102, R.string.title_confirm_deletion_route, R.string.action_confirm_deletion_route, R.string.action_delete, R.string.cancel);      	
        }
    }

    @Override
    public void launchEditTrackDialog(Trip trip, Track track)
    {
    	safelyAssignCurrentTrip(trip);    	

		activeTrack = track;

		Intent intent = new Intent(this, DialogEditTrack.class); 
		// The edit activity is filled with the current name and description, and its result comes
		// back under request code 38.
		intent.putExtra("trackName", track.getName());
		intent.putExtra("trackDesc", track.getDescription());
		startActivityForResult(intent, 38);
    }

    @Override
    public void launchEditRouteDialog(Trip trip, Route route)
    {
    	safelyAssignCurrentTrip(trip);


        selectedRoute = route;
		
		Intent intent = new Intent(this, DialogEditRoute.class); 
		intent.putExtra("routeName", route.getName());
		intent.putExtra("routeDesc", route.getDescription());
		
		startActivityForResult(intent, 103);
    }

    @Override
    public void launchEditPositionDialog(Trip trip, PointOfInterest poi)
    {
    	safelyAssignCurrentTrip(trip);

        setActivePoi(poi, trip, null);
        
        Intent intent = new Intent(this, DialogPositionPrompt.class); 
        // Tells the position prompt that coordinates are supplied, so it is opened with this
        // point's values.
        intent.putExtra("extra_bool_location_provided", true);
        
    	// setup position prompt dialog box with data
    	intent.putExtra("extra_lat", activePoi.getLatitude());
    	intent.putExtra("extra_long", activePoi.getLongitude());
    	intent.putExtra("extra_name", activePoi.getName());
    	intent.putExtra("extra_desc", activePoi.getDescription());
    	
    	PrecisionLocation precLoc = activePoi.getPrecisionLocation();
    	
        // The precision mode is passed only when it is known, and the accuracy only when the
        // location has one.
        if(precLoc != null && precLoc.getMode() != PrecisionLocation.Mode.UNKNOWN.getIntValue())
        {
        	intent.putExtra("extra_mode", precLoc.getMode());
        	
        	if(precLoc.hasAccuracy()) 
        	{
        		intent.putExtra("extra_accuracy", precLoc.getAccuracy());
        	}
        }
    	
		startActivityForResult(intent, 17);
    }
    
    @Override
    public void launchDeletePositionDialog(Trip trip, PointOfInterest poi)
    {
    	safelyAssignCurrentTrip(trip);

        setActivePoi(poi, trip, null);
		showAlertDialog(34, R.string.title_confirm_deletion_point, R.string.action_confirm_deletion_point, R.string.action_delete, R.string.cancel);       
    }
    
    public void safelyAssignCurrentTrip(Trip trip)
    {
    	// With an existing trip, its write lock is held while the field is swapped. lockedTrip
    	// keeps the old trip so the finally block unlocks the same object it locked, even though
    	// activeTrip then points to the new trip. With no existing trip the assignment needs no
    	// lock.
    	if (activeTrip != null)
    	{
    		Trip lockedTrip = null;
    		
    		activeTrip.writeLock();
    		try{
    			lockedTrip = activeTrip;
    			activeTrip = trip;
    		} finally {
				lockedTrip.writeUnlock();
			}
    	}
    	else
    	{
    		activeTrip = trip;
    	}
    }

	@Override
	public void selectedDetails(View sender) 
	{
		// Both view-switch buttons just pass the click on to the details fragment.
		detailsFragment.selectedDetails(sender);
	}

	@Override
	public void selectedMap(View sender) 
	{
		detailsFragment.selectedMap(sender);
	}
}
