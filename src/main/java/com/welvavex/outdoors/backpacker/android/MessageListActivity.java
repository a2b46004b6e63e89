/*
 * Shows the message list screen with the base utility layout and a fixed title. Leaving by the up
 * button or by the back key shuts down background work before the activity goes: location tracking
 * drops to its most power-saving mode, trip recording stops unless a trip is being recorded,
 * compass collection stops, and the purchase manager detaches. That cleanup is skipped when
 * isTNPApp() is true.
 */
package com.welvavex.outdoors.backpacker.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.UtilBaseActivity;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;

public class MessageListActivity extends UtilBaseActivity {

    @Override
    protected String getViewTitle() {
        return "Messages";
    }

    @Override
    protected int utilViewLayout() {
        return R.layout.message_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void NavUpButtonClicked(View v) {
        // The cleanup runs only when isTNPApp() is false; finish() below runs either way.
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
            // A repeat count of 0 limits the cleanup to the first press of a held back key, so it
            // runs once per press.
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
        // The key is passed on in every case, so the base class still handles back.
        return super.onKeyDown(keyCode, event);
    }
}
