/*
 * Provides the common frame for tool screens: a title header, jump, mark, track-toggle and side
 * buttons, and a slot into which each subclass inflates its own layout through toolViewLayout.
 * onCreate chooses between a working navigation drawer and a locked drawer with an up button,
 * depending on whether the window floats and on an intent extra. Callbacks for recording trips and
 * tracking refresh the close-trip panel and the toggle button so they follow the application's
 * state. Subclasses supply the tool name, title and layout. The help menu and the jump dialog
 * start further activities.
 */
package com.welvavex.outdoors.backpacker.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvavex.mobile.android.HelpActivity;
import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.dialogs.DialogGotoPoint;
import com.welvavex.mobile.android.dialogs.ToolJumpDialog;
import com.welvavex.mobile.android.synchronization.Trip.AndroidOnlineTripManager;
import com.welvavex.mobile.android.widgets.NavDrawerListener;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.outdoors.gpsapp.dao.PointOfInterest;
import com.welvavex.outdoors.gpsapp.dao.Trip;

public abstract class ToolBaseActivity extends BackpackerBaseActivity
{

	// UI elements
	protected ImageButton jumpButton;
	protected ImageButton markButton;
	protected ToggleButton toggleTrackButton;
	protected ImageButton leftButton;
	protected ImageButton rightButton;
	protected LinearLayout toolViewLayout;
	protected ViewGroup toolView;
	private DrawerLayout navDrawerLayout;
	
	/**
	 * Subclasses may override this to use another frame layout. That layout must still contain the
	 * header, drawer-header and tool-view ids, because onCreate uses those views without null
	 * checks.
	 */
	protected int baseLayout()
	{
		return R.layout.tool_base;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Requested before super.onCreate and setContentView, as window features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        updateGPSIndicator();

		setContentView(baseLayout());
		toolViewLayout = (LinearLayout)findViewById(R.id.tool_view);
		// Any of these buttons may be null when the layout lacks it; the code below checks
		// jumpButton and toggleTrackButton for null before using them.
		jumpButton = (ImageButton)findViewById(R.id.jump_button);
		markButton = (ImageButton)findViewById(R.id.mark_button);
		toggleTrackButton = (ToggleButton)findViewById(R.id.toggle_track_button);

		leftButton = (ImageButton)findViewById(R.id.mid_left_button);
        rightButton = (ImageButton)findViewById(R.id.mid_right_button);        
        
        navDrawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);   

        TextView headerView = (TextView)findViewById(R.id.header_view);
        headerView.setText(getViewTitle());
                
        // Hide the navigation drawer header without a jump button or outside the TO app
        if (jumpButton == null || 
        		!WelvavexBaseApplication.getInstance().isTOApp())
        {
        	View view;
        	// This view is used without a null check, so the layout must contain it whenever this
        	// branch runs.
        	view = this.findViewById(R.id.navigation_drawer_linear_layout); 
        	view.setVisibility(View.GONE);
        }	
              
        // The drawer works only for a non-floating window whose intent asked for it. Every other
        // case hides the drawer controls and shows an up button instead.
        if (!isFloating() && this.shouldEnableNavDrawer())
        {
        	setupNavigationDrawer();        
        }
        else
        {
    		if(isFloating()){
    			//if this activity is floating, there is no need to display the GPS indicator spinner
    			View gpsIndicator = this.findViewById(R.id.gps_indicator);
    			if(gpsIndicator != null){
    				gpsIndicator.setVisibility(View.INVISIBLE);
    			}
    		}
    		
   			if(jumpButton != null){
   				jumpButton.setVisibility(View.INVISIBLE);
    		}
   			
   			View navDrawerButton = this.findViewById(R.id.nav_drawer_button); 
   			if (navDrawerButton != null)
   			{   				   			
	   			navDrawerButton.setVisibility(View.GONE);	
   			}
   			
   			// The nav drawer is disabled
    		if(navDrawerLayout != null)
    		{
    			// Locking it closed also blocks opening the drawer with an edge swipe.
    			navDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    		}
    		
    		View navUpButton =  this.findViewById(R.id.nav_up_button);
    		if (navUpButton != null)
    		{
    			navUpButton.setVisibility(View.VISIBLE);
    		}
        }
		
        // Runs last because it adds the tool view into toolViewLayout, which is assigned above.
        setupToolView();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Refreshed on resume because the recording state may have changed while another screen
		// was in front.
		updateToggleTrackButton();		
	}
	
	protected void setupToolView()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout params are given explicitly when it is added;
		// MATCH_PARENT in both directions fills the slot.
		toolView = (ViewGroup) inflater.inflate(toolViewLayout(), null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		toolViewLayout.addView(toolView, layoutParams);
	}
	
	protected abstract String getToolName();
	protected abstract String getViewTitle();
	protected abstract int toolViewLayout();
	
	public boolean shouldEnableNavDrawer()
	{
		Intent it = getIntent();
		// A missing intent and a missing extra both count as false, so the drawer stays off unless
		// a caller sets the extra, as TripReviewActivity does for the TO app.
		return it != null ? it.getBooleanExtra("EXTRA_SHOULD_SHOW_NAV_DRAWER_BOOL", false) : false;
	}
	
	protected void setupNavigationDrawer()
	{
		// The close-trip panel in the drawer header is filled before the list adapter is attached.
		setupOrUpdateCloseTripView();
		
		 // Set the adapter for the list view
		 final ListView navigationDrawerList = (ListView) findViewById(R.id.left_drawer);
		 final ListAdapter navDrawerAdapter = WelvavexBaseApplication.getInstance().getNavDrawerListAdapter(this);		 
		 navigationDrawerList.setAdapter(navDrawerAdapter);	 
		
		// Set the list's click listener
		final NavDrawerListener navDrawerListener =WelvavexBaseApplication.getInstance().getNavDrawerListener(this, findViewById(android.R.id.content));
		navigationDrawerList.setOnItemClickListener(navDrawerListener);
		
		navDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) 
			{
				// The current selection is marked again on every slide step. Example: selection 7
				// with first visible position 3 marks child 4. A negative index means there is
				// nothing to mark.
				int currentSelectedIdx = WelvavexBaseApplication.getInstance().getCurrentNavDrawerSelection(ToolBaseActivity.this);
				if(currentSelectedIdx >= 0)
				{
					// getChildAt indexes the rows currently on screen, not adapter positions, so
					// the first visible position is taken off. A row off screen yields null and
					// nothing is marked.
					View item = navigationDrawerList.getChildAt(currentSelectedIdx - navigationDrawerList.getFirstVisiblePosition());
					if(item != null)
					{
						item.setSelected(true);
					}
				}	
				
			}

			@Override
			public void onDrawerOpened(View drawerView) 
			{
				// Same marking as in onDrawerSlide, done once more when the drawer is fully open.
				int currentSelectedIdx = WelvavexBaseApplication.getInstance().getCurrentNavDrawerSelection(ToolBaseActivity.this);
				if(currentSelectedIdx >= 0)
				{
					View item = navigationDrawerList.getChildAt(currentSelectedIdx - navigationDrawerList.getFirstVisiblePosition());
					if(item != null)
					{
						item.setSelected(true);
					}
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) 
			{
				// The application is notified each time the drawer closes.
				WelvavexBaseApplication.getInstance().onNavDrawerClosed();
			}

			@Override
			public void onDrawerStateChanged(int newState) 
			{
			
			}
			
		});
	}
	
	@Override
	public void jumpClicked(View sender)
	{
		// In the TO app the jump button opens the drawer instead of running the superclass's jump
		// behaviour.
		if (WelvavexBaseApplication.getInstance().isTOApp())
		{
			openNavDrawer();
		}
		else
		{
			super.jumpClicked(sender);
		}		
	}
	
	protected void openNavDrawer()
	{
		// Screens whose layout has no drawer ignore the request.
		if (navDrawerLayout != null) {
	        navDrawerLayout.openDrawer(Gravity.LEFT);
	    }
	}
	
	public void NavDrawerButtonClicked(View v) 
	{
		// When a view has focus, the soft keyboard is hidden through that view's window token
		// before the drawer opens.
		View focusedView = getCurrentFocus();
		if (focusedView != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		
		openNavDrawer();
	}
	
	public void NavUpButtonClicked(View v) 
	{
		// Keeps a repeated tap from calling finish a second time.
		if(!isFinishing())
		{
			finish();
		}
	}
	
	private void setupOrUpdateCloseTripView() 
	{	
		final Trip recordingTrip = getOutdoorsApplication().getRecordingTrip();

		View closeRecordingTripView = findViewById(R.id.close_recording_trip_view);
		Button closeButton = (Button)findViewById(R.id.close_button);
		TextView recordingTripNameTextView = (TextView)findViewById(R.id.recording_trip_name_textview);
			   	
		// With a recording trip, the panel shows its name and its close button. With none, the
		// name is cleared and the panel is removed from the layout with GONE. These views are used
		// without null checks, so the drawer layout must contain them.
		if (recordingTrip != null)
		{
			recordingTripNameTextView.setText(recordingTrip.getName());
			closeButton.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View v) 
				{	
					// The drawers close before the close-trip prompt is shown.
					navDrawerLayout.closeDrawers();	
					
					showCloseTripPrompt();			
				}			
			});
			
			closeRecordingTripView.setVisibility(View.VISIBLE);
		}
		else
		{	
			recordingTripNameTextView.setText(null);
			closeRecordingTripView.setVisibility(View.GONE);
		}	
	}
	
	@Override
	protected void onRecordingTripClosed() 
	{
		// Each trip lifecycle callback rebuilds the close-trip panel so it matches the current
		// recording trip.
		setupOrUpdateCloseTripView();
	}

	@Override
	protected void onNewRecordingTripCreated()
	{
		setupOrUpdateCloseTripView();
	}

	@Override
	protected void onActiveTripDeleted(String tripName, boolean remote)
	{
		setupOrUpdateCloseTripView();
	}	

	protected void updateToggleTrackButton()
	{
		if(toggleTrackButton != null)
		{
			// The checked state is taken from isRecording, not from the user's tap.
			toggleTrackButton.setChecked(getOutdoorsApplication().isRecording());
		}
	}

	@Override
	protected void onTrackingStarted()
	{
		super.onTrackingStarted();
		updateToggleTrackButton();
	}
	
	@Override
	protected void onTrackingPaused()
	{
		super.onTrackingPaused();
		updateToggleTrackButton();
	}
	
	@Override
	protected void onTrackingStopped()
	{
		super.onTrackingStopped();
		updateToggleTrackButton();
	}
	
	
	public void toggleTrackClicked(View sender) 
	{
		// In the TNP app, while the active trip is being synced, a tap only shows a message and
		// tracking is not toggled.
		if(isTNPApp() && AndroidOnlineTripManager.getInstance().isActiveTripBeingSynced())
		{
			Toast.makeText(this, R.string.trip_being_synced_wait, Toast.LENGTH_SHORT).show();
		}
		else
		{
			toggleTracking();
		}
		
		// Runs in both branches, so after a refused tap the ToggleButton's own automatic flip is
		// set back to the real recording state.
		updateToggleTrackButton();
	}
	
	protected void gotoRequest()
	{
		// create an intent and start the dialog activity for goto
		Intent intent = new Intent(this, DialogGotoPoint.class);
		// Request code 59; onActivityResult in this class only passes results on to the
		// superclass.
		startActivityForResult(intent, 59);
	}
	
	public void markClicked(View sender) 
	{
		markWaypoint();
	}

	/**
	 * Empty hooks for the side buttons; subclasses such as TripReviewActivity override them.
	 */
	public void leftClicked(View sender) {}
	public void rightClicked(View sender) {}

	public void upgradeClicked(View sender)
	{
		getBaseApplication().showUpgradeActivity(this);
	}
	
	/**
	 * By default a tool screen has no current point of interest.
	 */
	protected PointOfInterest getCurrentPOI() { return null; }
	

	@Override
	public Dialog onCreateDialog(int id) 
	{
		 
		
		Dialog result = null;
		switch(id)
		{
		// Dialog id 6 builds the jump dialog, which acts only when it is dismissed.
		case 6:
			final ToolJumpDialog jump = new ToolJumpDialog(this);
			result = jump;			
			
			jump.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					// A precondition value of 1 with no logged-in user blocks the jump and shows a
					// demo message instead.
					if (jump.getPrecondition() == 1 && !getLoginManager().isUserLoggedIn())
					{
						Toast.makeText(ToolBaseActivity.this, R.string.feature_not_available_in_demo, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Class activityClass;
						try 
						{
							String activityName = jump.getActivityName();
							if (activityName == null)
							{
								// With no activity name, nothing is started and this screen stays
								// open.
								return;
							}
							
							// The chosen name is resolved by reflection; an unknown class is
							// logged and the jump is dropped.
							activityClass = Class.forName(activityName);
						} 
						catch (ClassNotFoundException e) 
						{
							e.printStackTrace();
							return;
						}
						
						Intent intent = new Intent(ToolBaseActivity.this, activityClass);
						ToolBaseActivity.this.startActivity(intent);
						// This screen finishes after starting the target, so the jump replaces it
						// rather than stacking on top of it.
						ToolBaseActivity.this.finish();
					}
				}
			});
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// Returns true so the menu is shown even if the superclass returns false.
		return true;
	}

	
    private static final int MENU_HELP = 1;
    /**
     * Subclasses can number their own menu items from MENU_MAX + 1 so they do not clash with
     * MENU_HELP.
     */
    protected static final int MENU_MAX = MENU_HELP;
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = false;
		switch (item.getItemId())
		{
		case MENU_HELP:
			result = true;
			Intent intent = new Intent(this, HelpActivity.class);
			// Spaces are stripped before the name is passed to the help screen; for example "Sun
			// Moon" becomes "SunMoon".
			String toolName = getToolName().replace(" ", "");
			
			if(toolName != null)
			{
				intent.putExtra("toolName", toolName);
			}
			startActivity(intent); 
			break;
		default:
			// Any other item id is left to the superclass.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	
}
