package com.welvavex.mobile.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.welvavex.mobile.android.fragments.OtherTripsListFragment;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.login.LoginManager;
import com.welvavex.mobile.android.login.LoginRegisterActivity;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;

/**
 * Trip search screen. It can be the first screen of a fresh process when reached through a deep
 * link.
 */
public class FindTripsActivity extends UtilBaseActivity {

	private OtherTripsListFragment results;

	@Override
	protected String getViewTitle() {
		return getString(R.string.find_trips);
	}

	@Override
	protected int utilViewLayout() {
		return R.layout.find_trips_activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		/*
		 * Must be called before the superclass's onCreate.
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Until a search, the list holds every other user's trip of the last sync.
		results = new OtherTripsListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.search_results, results).commit();

		// A deep link's search text is searched at once.
		String searchString = getIntent().getStringExtra("searchString");
		if (searchString != null) {
			((EditText) findViewById(R.id.search_text)).setText(searchString);
			searchClicked(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		results.closeCursor();
	}

	/**
	 * Lists the other users' trips of the last sync whose name holds the text, and syncs the trips;
	 * the list shows the new matches once the sync ends. It needs a logged in user; an empty field
	 * is not searched.
	 */
	public void searchClicked(View sender) {
		String text = ((EditText) findViewById(R.id.search_text)).getText().toString().trim();
		if (text.isEmpty())
			return;
		if (!LoginManager.getInstance().isUserLoggedIn()) {
			promptLoginRegister(R.string.search_needs_login);
			return;
		}
		results.setSearch(text);
		results.refreshTripList();
		startSyncingTrips(true);
	}

	/**
	 * Says how the sync ended, and why when it failed.
	 */
	@Override
	protected void tripSyncFinished(Object object, String message) {
		results.setSyncStatus(message);
	}

	@Override
	public void promptLoginRegister(final int msg_resid) {
		Intent it = new Intent(this, LoginRegisterActivity.class);
		// The message is passed as a string resource id, not as text.
		it.putExtra("extra_message", msg_resid);
		startActivity(it);
	}

	@Override
	public void NavUpButtonClicked(View v) {
		// Leaving by the Up button runs the cleanup in every app but TNP. The activity finishes
		// either way.
		if (!isTNPApp()) {
			OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();
			
			// If the app is not recording, try to stop the recording service if
            // it is running.
            if (!getOutdoorsApplication().isRecording()) {
            	stopTripRecordingService();
            }

    		/*
    		 * This could have been opened by deep linking in a fresh app process, so make sure the compass
    		 * is stopped and the purchase manager detached here.
    		 */
    		AndroidCompassHelper.getInstance().stop();
    		PurchaseManager.getInstance().detach();
		}
		
        finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back-key cleanup runs only in the TO app and only once per press. The key still goes
        // to super, so the screen still closes.
        if (WelvavexBaseApplication.getInstance().isTOApp()) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    // Ignore repeated key events
                    && event.getRepeatCount() == 0) {

            	OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();

        		// If the app is not recording, try to stop the recording service if
	            // it is running.
	            if (!getOutdoorsApplication().isRecording()) {
	            	stopTripRecordingService();
	            }

    	    		/*
            		 * This could have been opened by deep linking in a fresh app process, so make sure the
            		 * compass is stopped and the purchase manager detached here.
            		 */
            		AndroidCompassHelper.getInstance().stop();
            		PurchaseManager.getInstance().detach();
            }
        }

		return super.onKeyDown(keyCode, event);
	}
}
