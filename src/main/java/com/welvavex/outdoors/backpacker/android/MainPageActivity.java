package com.welvavex.outdoors.backpacker.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.welvavex.mobile.SuccessFailListener;
import com.welvavex.mobile.android.FindTripsActivity;
import com.welvavex.mobile.android.HelpActivity;
import com.welvavex.mobile.android.OffTheGridMapsActivity;
import com.welvavex.mobile.android.OutdoorsApplication;
import com.welvavex.mobile.android.ToolsGridAdapter;
import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.map.DigitalMapBundlesManager;
import com.welvavex.mobile.android.messages.GoogleCloudMessagingReceiver;
import com.welvavex.mobile.android.messages.MessageManager;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.android.widgets.BadgableImageButton;
import com.welvavex.mobile.android.widgets.ImageResourceAdapter;
import com.welvavex.mobile.android.widgets.PromoBanner;
import com.welvavex.mobile.android.widgets.WarpFlow;
import com.welvavex.mobile.backpackerlib.R;
import com.welvavex.mobile.config.ConfigurationManager;

import io.fabric.sdk.android.Fabric;

/**
 * Main page of Welvavex Backpacker
 */
public class MainPageActivity extends BackpackerBaseActivity {
	
	// index of the digital map packs tool button in the tools grid
	protected int mapPackIdxInToolGrid = -1;
	
	// adapter for the tools grid
	protected ToolsGridAdapter toolsGrid;
	
	// promo banner
	protected PromoBanner promoBanner;
	
	// the messages button
	private BadgableImageButton messagesButton;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		System.out.println("MPA onCreate() with intent " + intent);
		
    	// Must run before any content is added to the window, and setupViews below sets the
    	// content; Android throws if a window feature is requested after that.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		// The empty catch lets the page build even when messaging registration or crash-report
		// setup fails. A throw on any line skips the rest of the block; if register() throws,
		// crash reporting is never started.
		try {
			GoogleCloudMessagingReceiver.register();
            Fabric.with(this, new Crashlytics());
            // set user data for crashing report
            Crashlytics.getInstance().core.setUserIdentifier("" + ConfigurationManager.userId.get()); // userId
            Crashlytics.getInstance().core.setUserName(ConfigurationManager.username.get()); // userName
            Crashlytics.getInstance().core.setUserEmail(ConfigurationManager.userEmail.get()); // userEmail
            Crashlytics.getInstance().core.setString("server", ConfigurationManager.serverUrl.get()); // server url
		}
		catch (Exception ex) {}
		
    	// Assigns promoBanner and messagesButton, which onResume and broadcastReceived rely on.
    	setupViews();
    	
    	// check the status of the places in the background
    	getPlacesManager().checkPlacesValidityAsync();
    	
    	// register broadcast receiver for any events we're interested in
	   	registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_STARTED");
		registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_COMPLETED");
		registerForLocalBroadcast("com.welvavex.mobile.android.BROADCAST_ACTION_NEW_MESSAGES");
		}
	
    /**
     * Upgrade the app button click callback
     */
    public void upgradeClicked(View sender) {
    	getBaseApplication().showUpgradeActivity(this);
    }
    
    /**
	 * Called when this activity becomes visible to the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// update the promo banner upon resume
		if (promoBanner != null)
			promoBanner.updateBanner(false);
		
		// update trip status
		updateTripStatus();
		// update message status
		updateMessageStatusIcon();
    }
	
	/**
	 * Called when a broadcast receiver has received an event that it was registered for
	 */
	@Override
	protected void broadcastReceived(Context context, String action, Intent intent) {
		super.broadcastReceived(context, action, intent);
		
		// update the tools grid when digital map packs sync starts and ends
		if (toolsGrid != null && mapPackIdxInToolGrid >= 0)
		{
			if ("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_STARTED".equals(action)) {
				toolsGrid.setBadgeResourceId(mapPackIdxInToolGrid, R.drawable.sync_spinner);
				toolsGrid.notifyDataSetChanged();
			}
			else if ("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_COMPLETED".equals(action)) {
				
				// Defaults to true. openMapPacks sets it false, and nothing in this class sets it
				// back, so later completed syncs clear the badge instead of showing a status.
				boolean show = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("allow_showing_map_sync_complete_status", true);
				if (show) {
					if (DigitalMapBundlesManager.getInstance().hasLoadingErrors()) {
						toolsGrid.setBadgeResourceId(mapPackIdxInToolGrid, R.drawable.sync_error);
					}
					else {
						toolsGrid.setBadgeResourceId(mapPackIdxInToolGrid, R.drawable.sync_maps);
					}
				}
				else {
					// Hide message "Sync Completed"
					toolsGrid.setBadgeResourceId(mapPackIdxInToolGrid, -1);
				}
			}
			toolsGrid.notifyDataSetChanged();
		}
		
		// when new messages are announced, update the promo banner and the message icon
		if ("com.welvavex.mobile.android.BROADCAST_ACTION_NEW_MESSAGES".equals(action))
		{
			if (promoBanner != null) {
				promoBanner.updateBanner(true);
				updateMessageStatusIcon();
			}
		}
	}
	
	/**
	 * Set the activity content
	 */
    protected void setupViews() {
    	// R.layout.main must contain findTrips, promoBanner, titleText and stopActiveTripButton,
    	// because these are used without null checks. The messages and off-the-grid views are
    	// optional.
    	setContentView(R.layout.main);
    	
    	// -- tool grid
    	// setup the tool grid picker 
    	setupToolPicker();
    	
    	messagesButton = (BadgableImageButton) findViewById(R.id.buttonMessages);
    	if (messagesButton != null) {
    		messagesButton.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					openMessageList(v);
				}
			});
    	
    		messagesButton.setBackground(R.drawable.button_messages);
    		messagesButton.setBadgeBackground(R.drawable.message_icon_small);
    	}
	    
    	// find a trip button
	    ImageView findTrips = (ImageView) findViewById(R.id.findTrips);
	    findTrips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this, FindTripsActivity.class);
    			startActivity(intent);  
			}
		});
	    	    
	    // A layout may hold either or both off-the-grid images, so each gets the same listener
	    // only if present.
	    ImageView offTheGridMaps = (ImageView) findViewById(R.id.offTheGridMaps);
	    ImageView offTheGridMapsSm = (ImageView) findViewById(R.id.offTheGridMapsSm);
	    
	    View.OnClickListener offTheGridListener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainPageActivity.this, OffTheGridMapsActivity.class);
    			startActivity(intent);    			
			};
		};
	    
	    if (offTheGridMaps != null) {
	    	offTheGridMaps.setOnClickListener(offTheGridListener);
	    }
	    if (offTheGridMapsSm != null) {
	    	offTheGridMapsSm.setOnClickListener(offTheGridListener);
	    }
	    
	    promoBanner = (PromoBanner) findViewById(R.id.promoBanner);
	    // On success the plain off-the-grid image is hidden and the banner variant shown; failure
	    // reverses this, so exactly one of them is visible after each update.
	    promoBanner.setBannerUpdateListener(new SuccessFailListener() {
			
			@Override
			public void success(Object successfulItem) {
				if (offTheGridMaps != null) {
					offTheGridMaps.setVisibility(View.GONE);
				}
				View offTheGridMapsWithBanner = findViewById(R.id.offTheGridWithBanner);
				if (offTheGridMapsWithBanner != null) {
					offTheGridMapsWithBanner.setVisibility(View.VISIBLE);
				}				
			}
			
			@Override
			public void failure(Object failureItem, String details) {
				if (offTheGridMaps != null) {
					offTheGridMaps.setVisibility(View.VISIBLE);
				}
				View offTheGridMapsWithBanner = findViewById(R.id.offTheGridWithBanner);
				if (offTheGridMapsWithBanner != null) {
					offTheGridMapsWithBanner.setVisibility(View.GONE);
				}	
			}
		});
	    
	    // title text
	    TextView titleText = (TextView) findViewById(R.id.titleText);
	    // Upper-casing uses the device's default locale.
	    titleText.setText(getString(R.string.app_name).toUpperCase());
	    
	    Button stopActiveTrip = (Button) findViewById(R.id.stopActiveTripButton);
	    stopActiveTrip.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showCloseTripPrompt();				
			}
		});
	    
	    // set up in-app billing for the app
	    PurchaseManager.getInstance().register(this);
    }
    
    /**
     * Run pane to check for login if needed after animations
     */
    @Override
    protected void postSplashSequence()
    {
    	// The login check runs before the base splash handling, not after it.
    	checkLogin();
    	
    	super.postSplashSequence();
    }
    
        
    /**
     * Set up the tool picker
     */
    protected void setupToolPicker()
    {
        // the names and icons for the toolbar options
        TypedArray icons = getResources().obtainTypedArray(R.array.tool_icons_main);
        int[] imageIds = new int [icons.length()];
        
        // An entry that is not a resource yields id 0.
        for (int i = 0; i < icons.length(); i++)
        	imageIds[i] = icons.getResourceId(i, 0);
        icons.recycle();
          
        // the activities associated with the tool icons
        CharSequence[] toolClassNames = getResources().getTextArray(R.array.tool_classes_main);
        final Class<?>[] toolClasses = new Class<?>[toolClassNames.length]; 
        
        for (int i = 0; i < toolClassNames.length; i++)
        {
	        // A misnamed entry in tool_classes_main makes activity creation fail with an unchecked
	        // exception, rather than leaving a null class for a click.
	        try {
				toolClasses[i] = Class.forName(toolClassNames[i].toString());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
        }

        // find the tool picker
        WarpFlow toolPicker = (WarpFlow)findViewById(R.id.activityPicker);        
        ImageResourceAdapter toolsAdapter = new ImageResourceAdapter(this, imageIds, R.drawable.empty);
        // set up the tool picker's images
        toolPicker.setAdapter(toolsAdapter);
        
        // the unselected tools are desaturated with 50% alpha
        ColorMatrix satMatrix = new ColorMatrix();
        // Desaturate first, then halve alpha. postConcat applies the alpha scale after the grey
        // conversion, so a fully opaque pixel (alpha 255) is drawn at about 128.
        satMatrix.setSaturation(0);
        ColorMatrix alphaMatrix = new ColorMatrix();
        alphaMatrix.setScale(1, 1, 1, 0.5f);
        satMatrix.postConcat(alphaMatrix);
        ColorMatrixColorFilter cFilter = new ColorMatrixColorFilter(satMatrix);
        toolPicker.setUnselectedFilter(cFilter);
        
        // set up a listener to start the selected tool activity
        toolPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(AdapterView parent, View v, int position, long id) {
        		// Clamps to the last class when there are more icons than classes. For example, 6
        		// icons and 5 classes: position 5 opens index 4. The unclamped position is still
        		// saved as the last used tool.
        		int classIndex = Math.min(toolClasses.length-1, position);
        		Intent intent = new Intent(MainPageActivity.this, toolClasses[classIndex]);
        		MainPageActivity.this.startActivity(intent);
        		MainPageActivity.this.setLastUsedTool(position);
        	}
        });
        
        // reset an out-of-range tool index, then select the last used tool
    	if (getLastUsedTool() >= toolPicker.getCount())
    		setLastUsedTool(0);
    		
    	toolPicker.setSelection(getLastUsedTool());
    }
    
    protected void updateMessageStatusIcon() {
    	if (messagesButton != null) {
    		if (MessageManager.getInstance().getUnreadMessageCount() > 0) {
        		messagesButton.setBadgeVisible(true);
        	}
        	else {
        		messagesButton.setBadgeVisible(false);
        	}
    	}
    }
    
    protected void updateTripStatus() {
    	TextView activeTripName = (TextView)findViewById(R.id.activeTripName);
    	Button stopActiveTrip = (Button)findViewById(R.id.stopActiveTripButton);
    	     	
    	boolean tripActive;
    	if (getOutdoorsApplication().getRecordingTrip() != null) { 
    		tripActive = true;
    	} else {
    		tripActive = false;
    	}

    	// Reads the recording trip a second time; this assumes it is still non-null after the
    	// check above.
    	activeTripName.setText(tripActive ? getString(R.string.recording) + ": " + getOutdoorsApplication().getRecordingTrip().getName(): "") ;
    	
    	stopActiveTrip.setVisibility(tripActive ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Get the last used tool index so that the user can switch seamlessly between tools
     */
    private int getLastUsedTool()
    {
    	// get the last tool that was used, defaulting to index 3
    	return PreferenceManager.getDefaultSharedPreferences(this).getInt("lastUsedTool", 3);    		
    }
    
    /**
     * Set the last used tool so that the user can switch seamlessly between tools
     */
    private void setLastUsedTool(int toolIndex)
    {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    	editor.putInt("lastUsedTool", toolIndex);
    	// commit writes synchronously, so the value is on disk before the tool activity starts.
    	editor.commit();

    }
    
    public void openMessageList(View button) {
    	Intent intent = new Intent(this, MessageListActivity.class);
    	startActivity(intent);
    }
    
    public void openTripList(View button) {
    	Intent intent = new Intent(this, MyTripsActivity.class);
    	startActivity(intent);
    }
    
    public void openSettings(View button) {
    	Intent intent = new Intent(this, getBackpackerApplication().getSettingsActivityClass());
        startActivity(intent);
    }
    
    public void openHelp(View button) {
    	Intent intent = new Intent(this, HelpActivity.class);
    	startActivity(intent);
    }
    
    /**
     * Open the map packs activity
     */
    protected void openMapPacks(ToolsGridAdapter toolsGridAdapter)
    {    	
    	// if the map pack sync isn't running, clear the sync status badge
        if (!DigitalMapBundlesManager.getDmbSyncInProgress())
   	    {
        	// when new digital map bundles are downloaded and not cleared in map pack
        	// activity, disable the message "Sync Completed"
        	toolsGridAdapter.setBadgeResourceId(mapPackIdxInToolGrid, -1);
   	    	toolsGridAdapter.notifyDataSetChanged();
        	
   	    	// turn off the allow tools button update
        	SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
    		// From now on, SYNC_COMPLETED broadcasts hide the status badge instead of showing done
    		// or error.
    		prefEdit.putBoolean("allow_showing_map_sync_complete_status", false);
    		// apply writes asynchronously; the in-memory value is visible at once.
    		prefEdit.apply();
   	    }
        
        Intent intent = new Intent(this, OffTheGridMapsActivity.class);
        startActivity(intent);
    }
    
    protected void closeActiveTrip() {
    	super.closeActiveTrip();
    	
    	updateTripStatus();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key runs the cleanup, so it runs once per press.
        // super still handles the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            OutdoorsApplication.trySwitchingToTheMostPowerSavingLocationTrackMode();
 		   	// if not recording or calibrating trip, stop trip recording service.
            if(!getOutdoorsApplication().isRecording()) {
            	// The service is kept while a trip records, so leaving the page does not end the
            	// recording.
            	stopTripRecordingService();
            }
 	    	//Stop the compass data collection.
            AndroidCompassHelper.getInstance().stop();
            //Detach from Google play store
		   	PurchaseManager.getInstance().detach();
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode) {
    	case 70:
    		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// 2 turns reminders off and opens app_url; 4 keeps reminders on; 3 turns them off. Any
			// other result changes nothing. The empty catches let a failed write still open the
			// page.
			if (resultCode == 2) {
				try {
					prefs.edit().putBoolean("remind_rate", false).commit();
				} catch (Exception ex) {}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url))));
			} else if (resultCode == 4) { // ask me later
				try {
					prefs.edit().putBoolean("remind_rate", true).commit();
				} catch (Exception ex) {}
			} else if (resultCode == 3) {//no,thanks
				try {
					prefs.edit().putBoolean("remind_rate", false).commit();
				} catch (Exception ex) {}
			}
    		break;
    	default:
    		// Other request codes fall through to the base activity.
    		super.onActivityResult(requestCode, resultCode, data);
    		break;
    	}
    }
}
