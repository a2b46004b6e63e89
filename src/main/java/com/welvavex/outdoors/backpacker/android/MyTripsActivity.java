/*
 * Shows the trips screen, where one fragment container switches between the user's own trip list
 * and other users' trips. Both fragments are built in onCreate and reused by
 * selectedMine/selectedOther, so the sort choice, refreshes and cursor closing in onDestroy reach
 * the same two instances. The right button starts a trip sync. tripSyncStarted and
 * tripSyncFinished bracket it: they disable and spin the button, then re-enable it and refresh the
 * own-trips list. A BROADCAST_TRIP_UPDATED broadcast also refreshes that list. The up and back
 * actions do the same power-saving cleanup as the message list.
 */
package com.welvavex.outdoors.backpacker.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.UtilBarBaseActivity;
import com.welvavex.mobile.android.dialogs.DialogTripSort;
import com.welvavex.mobile.android.fragments.MyTripListFragment;
import com.welvavex.mobile.android.fragments.OtherTripsListFragment;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;

public class MyTripsActivity extends UtilBarBaseActivity {

	/**
	 * Created once in onCreate; callers test isAdded() to tell which list is showing.
	 */
	private MyTripListFragment myTripsList;
	private OtherTripsListFragment otherTripsList;
	
	/**
	 * Spins the sync button while a sync runs; tripSyncStarted and tripSyncFinished both change
	 * its repeat count.
	 */
	private RotateAnimation rotateAnimation;
	
    /**
     * Get the label text for this view
     */
	protected String getViewTitle() { 
		return "Trips";
	}
	
	/**
	 * Set the activity content
	 */
	public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// These must exist before any broadcast, resume or sync callback, all of which call them
		// without null checks.
		myTripsList = new MyTripListFragment();
		otherTripsList = new OtherTripsListFragment();
		
		// set the default content
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    	// The own-trips list is the first content shown.
    	trans.replace(R.id.fragment_container, myTripsList);
    	trans.commit();
    	
    	leftButton.setBackgroundResource(R.drawable.button_sort);
    			
    	// Pivots at the view's centre (0.5 of its own width and height) and turns from 0 to -360
    	// degrees, one full counter-clockwise turn every 1500 ms.
    	rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1500);                                        
        
        rightButton.setBackgroundResource(R.drawable.button_sync);
    	rightButtonLabel.setText(R.string.action_sync);
    	rightButtonLabel.setVisibility(View.VISIBLE);
    	
    	// Delivered to broadcastReceived, which reloads the own-trips list.
    	registerForLocalBroadcast("BROADCAST_TRIP_UPDATED");
	}
	
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Both fragments' cursors are closed here, even if a fragment was never shown.
	        myTripsList.closeCursor();
	        otherTripsList.closeCursor();
	    }
	
	/**
	 * Called when this activity becomes visible to the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// On resume the own-trips list reloads only when isTOApp() is true; otherwise it reloads
		// after a sync or a trip-updated broadcast.
		if (WelvavexBaseApplication.getInstance().isTOApp()) {
			myTripsList.refreshTripList();
		}
	}
	
	/** 
	 * Called when a broadcast has been received
	 */
	protected void broadcastReceived(Context context, String action, Intent intent) {
		super.broadcastReceived(context, action, intent);
		if ("BROADCAST_TRIP_UPDATED".equals(action)) {
			myTripsList.refreshTripList();
        }
	}
	
	/**
	 * Called when the left button is clicked
	 */
	@Override
	public void leftClicked(View sender)
	{
		new DialogTripSort(this, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case DialogInterface.BUTTON_POSITIVE:
				{
					SharedPreferences prefs = 
						PreferenceManager.getDefaultSharedPreferences(MyTripsActivity.this);
					// With no saved choice the defaults are field 1 and descending, so the lists
					// sort by "timestamp", newest first if higher timestamps are newer.
					int sortField = prefs.getInt("trip_sort_field", 1);
					boolean sortAsc = prefs.getBoolean("trip_sort_asc", false);

					// Field 0 maps to "name" and any other value to "timestamp".
					myTripsList.setSortField(sortField == 0 ? "name" : "timestamp");
					myTripsList.setSortAsc(sortAsc);
					myTripsList.refreshTripListSort();
					
					// The other list gets the same sort even when hidden, so switching tabs keeps
					// one order.
					otherTripsList.setSortField(sortField == 0 ? "name" : "timestamp");
					otherTripsList.setSortAsc(sortAsc);
					otherTripsList.refreshTripListSort();
				} break;		
				}
			}		
		}).show();
	}
	
	/**
	 * Called when the right button is clicked
	 */
	@Override
	public void rightClicked(View sender)
	{
		// Sync starts only while one of the two lists is attached to the activity.
		if (myTripsList.isAdded() || otherTripsList.isAdded()) {
			startSyncingTrips(true);
		}
	}
	
	public void selectedMine(View sender) {
		// Skips the transaction when this list is already shown, which avoids replacing a fragment
		// with itself.
		if (!myTripsList.isAdded()) {
			// replace with the trip list
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.fragment_container, myTripsList);
			trans.commit();
		}
	}
	
	public void selectedOther(View sender) {
		if (!otherTripsList.isAdded()) {
			// replace with the other trips list
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.replace(R.id.fragment_container, otherTripsList);
			trans.commit();
		}
	}
	
	/**
	 * Called when trip sync starts
	 */
	@Override
	protected void tripSyncStarted()
	{
		// Progress and status text go to the own-trips list only, and only when it is the one
		// showing.
		if (myTripsList.isAdded()) {
			myTripsList.showSyncProgress(true);
			
			myTripsList.setSyncStatus(getString(R.string.syncing));
		}
		
		// Clicks are blocked during a sync so a second sync can't start. The repeat count goes
		// back to infinite because tripSyncFinished set it to 0.
		rightButton.setClickable(false);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rightButton.startAnimation(rotateAnimation);
	}
	
	/**
	 * Called when trip sync completes
	 */
	@Override
	protected void tripSyncFinished(Object object, String message)
	{
		if (myTripsList.isAdded()) {
			myTripsList.updateSyncStatusString();
			myTripsList.refreshTripList();
		}
		
		// A repeat count of 0 ends the spin after its current turn instead of cutting it off
		// mid-rotation.
		rotateAnimation.setRepeatCount(0);
		rightButton.setClickable(true);
	}
	
	@Override
    public void NavUpButtonClicked(View v) {
        // Same cleanup as the back key below, skipped when isTNPApp() is true; finish() runs in
        // every case.
        if( ! isTNPApp() ) {
            OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();
            // if not recording or calibrating trip, stop trip recording service.
            if(!getOutdoorsApplication().isRecording()) {
            	stopTripRecordingService();
            }
            //Stop the compass data collection.
            AndroidCompassHelper.getInstance().stop();
            //Detach from Google play store
            PurchaseManager.getInstance().detach();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( !isTNPApp() ) {
            // Only the first back press counts; held-key repeats are ignored.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            {
                OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();
                // if not recording or calibrating trip, stop trip recording service.
                if(!getOutdoorsApplication().isRecording()) {
                    stopTripRecordingService();
                }
                //Stop the compass data collection.
                AndroidCompassHelper.getInstance().stop();
                //Detach from Google play store
                PurchaseManager.getInstance().detach();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected int utilViewLayout() {
		// The base activity inflates this layout, which must contain the fragment_container used
		// by the transactions above.
		return R.layout.my_trips_activity;
	}

}
