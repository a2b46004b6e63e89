/*
 * Gives subclasses a screen frame with a title bar, left and right buttons and a footer around
 * their own layout. onCreate sets the base layout and finds the shared views. It may then hide the
 * header or footer, and it either wires the navigation drawer or replaces the drawer button with
 * an up button. Last it sets the title and inflates the subclass layout, whose id and title come
 * from the two abstract methods. Subclasses may use leftButton and rightButton only after
 * super.onCreate returns. The drawer's close-trip panel is rebuilt whenever the recording trip is
 * closed, created or deleted.
 */
package com.welvavex.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavex.mobile.android.widgets.NavDrawerListener;
import com.welvavex.outdoors.gpsapp.dao.Trip;

public abstract class UtilBarBaseActivity extends TrackingBaseActivity {
	
	/**
	 * Holds the inflated subclass layout and is null until setupUtilView runs at the end of
	 * onCreate.
	 */
	protected ViewGroup utilView; 
	protected LinearLayout utilViewLayout;
	/**
	 * These are set in onCreate before the subclass layout is added, so a subclass can style or
	 * hide them right after super.onCreate.
	 */
	protected Button leftButton, rightButton;
	protected TextView rightButtonLabel;
	/**
	 * Stays null when the base layout has no drawer_layout, so the lock and open paths check it
	 * first.
	 */
	private DrawerLayout navDrawerLayout;

	protected abstract String getViewTitle();
	protected abstract int utilViewLayout();
	
	protected int baseLayout() {
		return R.layout.util_bar_base;
	}
	
	/**
	 * Does nothing by default, so a screen without a left action can leave it alone.
	 */
	public void leftClicked(View sender) {
		
	}
	
	public void rightClicked(View sender) {
		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(baseLayout());
        utilViewLayout = (LinearLayout) findViewById(R.id.tool_view);
        leftButton = (Button) findViewById(R.id.left_button);
        rightButton = (Button) findViewById(R.id.right_button);
        rightButtonLabel = (TextView) findViewById(R.id.right_button_label);

        navDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        
        // Hiding a bar also sets the matching margin of the tool view to zero, so the content
        // fills the freed space. For example, a top margin of 48 becomes 0 when the header is
        // hidden, and the bottom margin is kept.
        if(shouldHideFooter() || shouldHideHeader()){
        	
        	ViewGroup.MarginLayoutParams mfp = (ViewGroup.MarginLayoutParams)utilViewLayout.getLayoutParams(); 
     
        	// Without layout params there are no margins to adjust, so the else branch only hides
        	// the bars.
        	if(mfp != null){
        		
        		int bottom = mfp.bottomMargin;
        		int top = mfp.topMargin;
        		
        		if(shouldHideFooter()){
        			 bottom = 0;
        			findViewById(R.id.tool_footer).setVisibility(View.GONE);	
        		}
        		
        		if(shouldHideHeader()){
        			 top = 0;
        			 View header = findViewById(R.id.tool_header);
        			 if(header != null)
        				 header.setVisibility(View.GONE);
        		}
        		
        		mfp.setMargins(mfp.leftMargin, top, mfp.rightMargin, bottom);
        		// setMargins changes the params object in place, which does not lay the view out
        		// again by itself, so a layout pass is requested.
        		utilViewLayout.requestLayout();
        	}
        	else{
        		
        		if(shouldHideFooter()){
        			findViewById(R.id.tool_footer).setVisibility(View.GONE);
        		}
        		
        		if(shouldHideHeader()){
        			View header = findViewById(R.id.tool_header);
        			 if(header != null)
        				 header.setVisibility(View.GONE);
       			}
        	}
        	
        	
        }
        
        // A floating window never gets the drawer, even when the intent extra asks for it.
        if (!isFloating() && shouldEnableNavDrawer()) {
        	setupNavigationDrawer();
        } else {
        	// The nav drawer is not enabled. Hide the hamburger button.
        	if(this.isFloating()){
	    		View gpsIndicator = findViewById(R.id.gps_indicator);
	    		if(gpsIndicator != null)
	    			gpsIndicator.setVisibility(View.INVISIBLE);
    		}
	    	View navDrawerButton = findViewById(R.id.nav_drawer_button);
	    	if (navDrawerButton != null) {
	    		navDrawerButton.setVisibility(View.GONE);
	    	}
	    	// Lock the nav drawer - not allowed.
	    	if (navDrawerLayout != null) {
	    		navDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	    	}
	    	// Show the up button in its place.
	    	View navUpButton = findViewById(R.id.nav_up_button);
	    	if (navUpButton != null) {
	    		navUpButton.setVisibility(View.VISIBLE);
	    	}
        }
        
        updateGPSIndicator();
        
        TextView headerView = (TextView)findViewById(R.id.header_view);
        headerView.setText(getViewTitle());
        // The title font is optional, and the header keeps its default typeface when none is set.
        if (getBaseApplication().getTitleFont() != null) {
        	headerView.setTypeface(getBaseApplication().getTitleFont());
        }
        
        setupUtilView();
        
	}
    
    protected boolean shouldHideHeader(){
    	return false;
    }
    
    /**
     * The focused view's keyboard is dismissed first, so it does not stay over the opened drawer.
     */
    public void NavDrawerButtonClicked(View v) {
    	// If the keyboard is showing, hide it.
    	View focusedView = this.getCurrentFocus();
    	if (focusedView != null) {
    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    	}
    	// Show the nav drawer
    	if (navDrawerLayout != null) {
    		navDrawerLayout.openDrawer(Gravity.LEFT);
    	}

	}
    
    public void NavUpButtonClicked(View v) {
    	// Finish the activity.
    	if (!isFinishing()) {
    		finish();
    	}
    }
    
    protected boolean shouldHideFooter(){
    	return false;
    }
	
	protected void setupUtilView() {
		
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent, so its root loses its own layout params, and
		// explicit MATCH_PARENT params are given when it is added.
		utilView = (ViewGroup)layoutInflater.inflate(utilViewLayout(), null);
        
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
		utilViewLayout.addView(utilView,lp);
	}
		
	public boolean shouldEnableNavDrawer() {
		// If the intent for this activity has an Extra, use that, otherwise false.
		Intent it = getIntent();
		return it != null ? it.getBooleanExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", false) : false;
	}
	
	/**
	 * Assumes drawer_layout and left_drawer both exist, because it is reached only when
	 * shouldEnableNavDrawer is true.
	 */
	protected void setupNavigationDrawer() {
		setupOrUpdateCloseTripView();
		
		final ListView navigationDrawerList = (ListView)findViewById(R.id.left_drawer);
		
		ListAdapter navDrawerAdapter = WelvavexBaseApplication.getInstance().getNavDrawerListAdapter(this);
		navigationDrawerList.setAdapter(navDrawerAdapter);
		
		NavDrawerListener listener = WelvavexBaseApplication.getInstance().getNavDrawerListener(this,findViewById(android.R.id.content));
		navigationDrawerList.setOnItemClickListener(listener);
		
		navDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// getChildAt counts visible rows, so the first visible position is taken off
					// the selection. An off-screen row yields null and is skipped.
					int currentSelectedIdx = WelvavexBaseApplication.getInstance()
							.getCurrentNavDrawerSelection(UtilBarBaseActivity.this);
					if (currentSelectedIdx >= 0) {
						// For example, with selection 7 and first visible position 3, child 4 is
						// marked.
						View item = navigationDrawerList.getChildAt(currentSelectedIdx - navigationDrawerList.getFirstVisiblePosition());
						if (item != null) {
							item.setSelected(true);
						}
					}
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					int currentSelectedIdx = WelvavexBaseApplication.getInstance()
							.getCurrentNavDrawerSelection(UtilBarBaseActivity.this);
					if (currentSelectedIdx >= 0) {
						// Seems to need schedule this work for later...
						final View item = navigationDrawerList.getChildAt(currentSelectedIdx - navigationDrawerList.getFirstVisiblePosition());
						if (item != null) {						
							item.setSelected(true);
							item.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									item.setSelected(true);
								}
							}, 1);
						}
					}
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					// Let the application know the drawer was closed.
					WelvavexBaseApplication.getInstance().onNavDrawerClosed();
				}

				@Override public void onDrawerStateChanged(int newState) { }				
			});
	}
	
	/**
	 * When a trip is recording, the panel shows its name and a close button that shuts the drawer
	 * before prompting. Otherwise the name is cleared and the panel is removed from the layout.
	 * The click listener is replaced on each call.
	 */
	private void setupOrUpdateCloseTripView() {
		Trip recordingTrip = getOutdoorsApplication().getRecordingTrip();
		View closeRecordingTripView = findViewById(R.id.close_recording_trip_view);
		Button closeRecordingTripButton = (Button)findViewById(R.id.close_button);
		TextView recordingTripNameTextView = (TextView)findViewById(R.id.recording_trip_name_textview);
		
		if (recordingTrip != null) {
			recordingTripNameTextView.setText(recordingTrip.getName());
			closeRecordingTripButton.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					navDrawerLayout.closeDrawers();
					showCloseTripPrompt();
				} });
			closeRecordingTripView.setVisibility(View.VISIBLE);
		} else {
			recordingTripNameTextView.setText(null);
			closeRecordingTripView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * These three trip events keep the drawer panel in step with the current recording trip.
	 */
	@Override
	protected void onRecordingTripClosed() {
		setupOrUpdateCloseTripView();
	}
	
	@Override
	protected void onNewRecordingTripCreated() {
		setupOrUpdateCloseTripView();
	}
	
	@Override
	protected void onActiveTripDeleted(String tripName, boolean remote) {
		setupOrUpdateCloseTripView();
	}
  

}
