/*
 * Shows live statistics and two charts for the trip being recorded in memory, switching between a
 * stats panel and a charts panel with the left button. onCreate refreshes the trip's derived
 * fields, finds the stats fragment and both chart fragments by tag, and wires two toggles that
 * each turn time display off or on for one chart. A recording listener pushes every recording
 * update to all three fragments, and onResume forces a refresh in the TO app. The header title
 * follows the visible panel, dialog 44 is built by the stats fragment, and back and up run the
 * shared shutdown steps unless this is the TNP app.
 */
package com.welvavex.outdoors.backpacker.tools;

import android.animation.LayoutTransition;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.fragment.ChartsFragment;
import com.welvavex.mobile.android.fragment.ComputerFragment;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.outdoors.backpacker.android.ToolBaseActivity;
import com.welvavex.outdoors.gpsapp.dao.Trip;
import com.welvavex.outdoors.gpsapp.tracking.ActivityRecorder;
import com.welvavex.outdoors.gpsapp.tracking.RecordingListener;

/**
 * Activity for a Computer
 */
public class ComputerActivity extends ToolBaseActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// call parent
		super.onCreate(savedInstanceState);

		// set up layout animations
        LayoutTransition layoutTransition = new LayoutTransition();
        // The transition is set up by the inherited helpers before it is attached, so later
        // visibility changes on the root layout animate.
        createCustomAnimations(layoutTransition);
        setupTransition(layoutTransition);
        RelativeLayout thisRootLayout = (RelativeLayout) findViewById(R.id.this_root);
        thisRootLayout.setLayoutTransition(layoutTransition);

		// update stats on active trip
		Trip activeTrip = WelvavexBaseApplication.getInstance().getInMemRecordingTrip();
		// Derived fields are refreshed only when an in-memory recording trip exists.
		if (activeTrip != null)
			Trip.updateFields(activeTrip);
		
		// update buttons
		leftButton.setImageResource(R.drawable.button_charts);
	    // This screen has no right-button action.
	    rightButton.setVisibility(View.INVISIBLE);

	    // leftClicked toggles these two panels; showingStats starts true, which matches the charts
	    // button image set above.
	    statsView = findViewById(R.id.stats_layout);
	    chartsView = findViewById(R.id.charts_layout);    
	    // The same "toolfragment" tag is looked up again in onCreateDialog for dialog 44.
	    statsFragment = (ComputerFragment)getSupportFragmentManager().findFragmentByTag("toolfragment");
		elevationChart = (ChartsFragment)getSupportFragmentManager().findFragmentByTag("heightfragment");
		// The elevation chart shows elevation, while the distance chart below is set to
		// showElevation(false).
		elevationChart.showElevation(true);
		elevationChart.showTime(true);
		elevationChart.updateChart();

		// set up first chart toggle
		ToggleButton button = (ToggleButton)findViewById(R.id.height_toggle);

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checkState) {
				// A checked toggle turns time display off and an unchecked one turns it back on;
				// the chart is redrawn after each change.
				elevationChart.showTime(!checkState);
				elevationChart.updateChart();				
			}
		});
		
		distanceChart = (ChartsFragment)getSupportFragmentManager().findFragmentByTag("speedfragment");
		distanceChart.showElevation(false);
		distanceChart.showTime(true);
		distanceChart.updateChart();
		
		// set up second chart toggle
		button = (ToggleButton)findViewById(R.id.speed_toggle);

		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checkState) {
				distanceChart.showTime(!checkState);
				distanceChart.updateChart();
			}
		});
	}
	
    @Override
    public void onResume() {
    	// call super
    	super.onResume();
    	if(WelvavexBaseApplication.getInstance().isTOApp()) {
	    	// update stats
	    	statsFragment.updateStats();
	    	// Resume uses the updateStats(true) form, while recording updates call the no-argument
	    	// form.
	    	elevationChart.updateStats(true);
	    	distanceChart.updateStats(true);
    	}
    }
    
	@Override
	protected void registerRecordingListener(ActivityRecorder recorder)
	{
		// Only recordingUpdate does work; the lap, GPS and position callbacks are left empty.
		recorder.setRecordingListener(new RecordingListener()
		{
			@Override
			public void lapUpdate() {
			}
			
			@Override
			public void recordingUpdate()
			{
				statsFragment.updateStats();
				elevationChart.updateStats();
				distanceChart.updateStats();
			}

			@Override
			public void gpsFoundUpdate() {
			}

			@Override
			public void gpsLostUpdate() {
			}

			@Override
			public void onNewPosition() {
			}
		});
	}
	
	@Override
	protected String getViewTitle() {
		// The title is the computer title while chartsView is still null or not shown, and the
		// charts title otherwise.
		if(chartsView == null || !chartsView.isShown())
		{
			return getString(R.string.tool_computer);
		}
		
		return getString(R.string.tool_charts);		
	}
	
	/**
	 * Get the view title for Google Analytics
	 */
    @Override
    protected String getViewNameForGoogleAnalytics() {
    	// The analytics name tracks whichever panel is visible.
    	return getViewTitle();
    }
    
    @Override
    protected String getToolName() {
    	return getString(R.string.tool_computer);
    }
    
	/**
	 * Method that returns the layout of the derived Activity
	 * @return Layout view for the Activity
	 */
	@Override
	protected int toolViewLayout()
	{
		return R.layout.computer_activity;
	}

	@Override
	protected int defaultTrackMode() {
		return 1;
	}	
	
	/***********************************/
	/* Private members                 */
	/***********************************/
	private ComputerFragment statsFragment;	
	private View statsView;
	private View chartsView;
	/**
	 * True while the stats panel is the visible one.
	 */
	private boolean showingStats = true;
	private ChartsFragment elevationChart;
	private ChartsFragment distanceChart;
	
	/**
	 * Each click flips the panels; from the start state the first click shows the charts, sets the
	 * stats button image and the charts title, and the second click restores all three.
	 */
	@Override
	public void leftClicked(View sender) {
		// show charts or stats
		showingStats = !showingStats;
			
		// set button image
		leftButton.setImageResource(showingStats ? R.drawable.button_charts : R.drawable.button_stats);
		
		// hide/show layouts
		chartsView.setVisibility(showingStats ? View.GONE : View.VISIBLE);
		statsView.setVisibility(showingStats ? View.VISIBLE : View.GONE);
		
		
		TextView headerView = (TextView)findViewById(R.id.header_view);
		// The header is set after the visibility change because getViewTitle reads
		// chartsView.isShown().
		headerView.setText(getViewTitle());
	}		

	@Override
    @SuppressWarnings("deprecation")
	public Dialog onCreateDialog(int id)
    {
		Dialog dlg;
    	
    	switch(id)
    	{
    	// Dialog 44 is built by the stats fragment's showChoices; every other id goes to the
    	// superclass.
    	case 44:
    		// find tool fragment
    		ComputerFragment computerFragment = (ComputerFragment)getSupportFragmentManager().findFragmentByTag("toolfragment");
    		dlg = computerFragment.showChoices();
    		break;
    	default:
    		dlg = super.onCreateDialog(id);
    		break;
    	}
    	
    	return dlg;
    }
    
    /***********************************/
    /* Public methods                  */
    /***********************************/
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
            // Only the first back key-down runs the shutdown steps, and the key is still passed on
            // to the superclass afterwards.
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
