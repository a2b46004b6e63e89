package com.welvavex.outdoors.backpacker.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.fragment.CompassFragment;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.outdoors.backpacker.android.ToolBaseActivity;

/**
 * Activity for a Compass
 */
public class CompassActivity extends ToolBaseActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call parent
		super.onCreate(savedInstanceState);
		
		// Looked up here before onResume, which calls setNavLocation on it.
		compass = (CompassFragment)getSupportFragmentManager().findFragmentById(R.id.compassfragment);

		// update buttons
	    rightButton.setVisibility(View.INVISIBLE);
	    
	    // set as listener
	    this.registerForBroadcast("com.welvavex.mobile.android.NAVIGATION_FINISH");
	    // Both navigation events refresh the shown waypoint in broadcastReceived.
	    this.registerForBroadcast("com.welvavex.mobile.android.NAVIGATION_UPDATE_CURRENT_POINT_REACHED");
	}
	
    @Override
	public void onResume() {
    	// call super
		super.onResume();

    	// show the current waypoint
    	compass.setNavLocation(getCurrentWaypoint());
	}
    
	@Override
	protected void broadcastReceived(Context context, String action, Intent intent)
	{
		// The base class sees every broadcast first; both actions then refresh the target the same
		// way.
		super.broadcastReceived(context, action, intent);		
		if("com.welvavex.mobile.android.NAVIGATION_FINISH".equals(action))
		{
			updatedWaypoint();
		}
		else if("com.welvavex.mobile.android.NAVIGATION_UPDATE_CURRENT_POINT_REACHED".equals(action))
		{
			updatedWaypoint();
		}
	}
	
	@Override
	protected int defaultTrackMode() {
		return 1;
	}	

	@Override
	protected String getToolName() {
		return getString(R.string.tool_compass);
	}	

	@Override
	protected String getViewTitle() {
		return getString(R.string.tool_compass);
	}	

	@Override
	public void leftClicked(View sender) {
		gotoRequest();
	}			

	/***********************************/
	/* Public methods                  */
	/***********************************/	
	public void clearClicked(View sender) {
		// clear nav
		Intent it = new Intent("com.welvavex.mobile.android.NAVIGATION_FINISH");		
		// Sent as an ordered broadcast carrying the clear flag. This activity is itself registered
		// for NAVIGATION_FINISH.
		it.putExtra("com.welvavex.mobile.android.EXTRA_BOOL_CLEAR_NAVIGATION", true);
		sendOrderedBroadcast(it, null);
		
		// clear all nav
		compass.setNavLocation(null);
		// The compass is cleared locally right after sending, without depending on any receiver of
		// the broadcast.
		compass.clearNavInfo();
	}	
	
	/**
	 * Method that returns the layout of the derived Activity
	 * @return Layout view for the Activity
	 */
	@Override
	protected int toolViewLayout()
	{
		return R.layout.compass_activity;
	}	

	public void toggleNorthClicked(View sender) {
		compass.toggleNorthClicked(sender);
	}
    
	@Override
	public void updatedWaypoint()
	{
		compass.setNavLocation(getCurrentWaypoint());
	}	
	
	/***********************************/
	/* Private members                 */
	/***********************************/
	private CompassFragment compass;
	
    @Override
    public void NavUpButtonClicked(View v) {
        // Exit cleanup is skipped in the TNP app. The recording service is stopped only when
        // nothing is recording, and finish always runs.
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
}
