package com.welvavex.mobile.android;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.Toast;

import com.welvavex.mobile.android.inapp.PurchaseManager;
import com.welvavex.mobile.android.map.DigitalMapBundlesManager;
import com.welvavex.mobile.android.map.MapBundleDownloadHelper;
import com.welvavex.mobile.android.utilities.AndroidCompassHelper;
import com.welvavex.mobile.android.widgets.ElitePlatinumPurchaseView;
import com.welvavex.mobile.android.widgets.OffTheGridMapsList;
import com.welvavex.mobile.network.restapi.RestAPIMethod;
import com.welvavex.mobile.network.restapi.RestAPISuccessFailureListener;
import com.welvavex.outdoors.gpsapp.restapi.DrmGetDownloadUrl;

/**
 * Map bundle list with tab filters 0 = all, 1 = purchased, 2 = on device. The list reports updates
 * back here so the help bubbles can be toggled.
 */
public class OffTheGridMapsActivity extends UtilBarMultiButtonActivity implements OffTheGridMapsList.ListUpdateListener {

	public static final String EXTRA_TAB_TYPE = "EXTRA_TAB_TYPE";
	public static final String EXTRA_VIEW_SEARCH_TYPE = "EXTRA_VIEW_SEARCH_TYPE";
	public static final String EXTRA_VIEW_PLACE_ID = "EXTRA_VIEW_PLACE_ID";
	/**
	 * Holds a place id whose download starts as soon as the screen is created.
	 */
	public static final String EXTRA_START_DOWNLOAD_PLACE_ID = "EXTRA_START_DOWNLOAD_PLACE_ID";
	
	OffTheGridMapsList otgList;
	ElitePlatinumPurchaseView purchaseView;

	@Override
	protected String getViewTitle() {
		return getString(R.string.off_the_grid_maps);
	}

	@Override
	protected int utilViewLayout() {
		return R.layout.off_the_grid_maps;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keep the soft keyboard hidden initially
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		button1.setBackgroundResource(R.drawable.button_otg_mappack);
		button1.setVisibility(View.VISIBLE);
		
		button2.setBackgroundResource(R.drawable.button_otg_refresh);
		button2.setVisibility(View.VISIBLE);
		
		otgList = (OffTheGridMapsList) findViewById(R.id.mapBundleList);
		purchaseView = (ElitePlatinumPurchaseView) findViewById(R.id.elitePlatinumPurchase);
		// The purchase view and listener are attached before any filter is set from the extras.
		otgList.setPurchaseView(purchaseView);
		otgList.setListUpdateListener(this);
		
		if (getIntent() != null) {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey(EXTRA_TAB_TYPE)) {
					int filterType = extras.getInt(EXTRA_TAB_TYPE);
					RadioButton allRB = (RadioButton) findViewById(R.id.tab_all);
					RadioButton purchasedRB = (RadioButton) findViewById(R.id.tab_purchased);
					RadioButton deviceRB = (RadioButton) findViewById(R.id.tab_device);

					if (allRB != null) {
						allRB.setVisibility(View.GONE);
					}

					// 1 = purchased tab, 2 = on-device tab
					if (filterType == 1 && purchasedRB != null && !purchasedRB.isChecked()) {
						purchasedRB.setChecked(true);
					} else if (filterType == 2 && deviceRB != null && !deviceRB.isChecked()) {
						deviceRB.setChecked(true);
					}
					
					otgList.setFilterType(extras.getInt(EXTRA_TAB_TYPE));
				}
				
				// Only on the first creation: a recreated screen has started this download already.
				if (extras.containsKey(EXTRA_START_DOWNLOAD_PLACE_ID) && savedInstanceState == null) {
					final int placeId = extras.getInt(EXTRA_START_DOWNLOAD_PLACE_ID);
					
					// On success the download is recorded in the list's database before it is
					// enqueued, and then the views and progress updater are refreshed. Wi-Fi only
					// follows the "download_dmb_over_wifi_only" preference and defaults to false.
					DrmGetDownloadUrl m = new DrmGetDownloadUrl(placeId, new RestAPISuccessFailureListener() {
						@Override
						public void onRestAPIMethodCallSuccess(RestAPIMethod successfulMethod) {
							DrmGetDownloadUrl.DirectDownloadInfo downloadInfo = ((DrmGetDownloadUrl)successfulMethod).getDirectDownloadInfo();
							otgList.updateDownloadDB(downloadInfo, placeId);
							MapBundleDownloadHelper.getInstance().enqueueDownload(
									downloadInfo,
									PreferenceManager.getDefaultSharedPreferences(OffTheGridMapsActivity.this).getBoolean("download_dmb_over_wifi_only", false),
									true, true, true);
							
							otgList.updateViews();
							otgList.setupDownloadProgressUpdater();
						}
						@Override
						public void onRestAPIMethodCallFailure(RestAPIMethod failedMethod, Exception e) {
							// The toast is posted with runOnUiThread, so it shows on the UI thread
							// whichever thread reports the failure.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(OffTheGridMapsActivity.this, R.string.unable_to_retrieve_download_info, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					m.execute(true);
				}
			}
		}
		
        // The All tab is hidden on every creation, whether or not extras were given.
        RadioButton allRB = (RadioButton) findViewById(R.id.tab_all);
        if (allRB != null) {
        	allRB.setVisibility(View.GONE);
        }

		// Each action string must match exactly the one tested in broadcastReceived.
		registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_COMPLETED");
		registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_UPDATED");
		registerForLocalBroadcast("com.welvavex.mobile.android.inapp.PURCHASE_SYNC_COMPLETED");
		// Map pack changes need updateViews to redo the list
        registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.MAPPACK_UPDATED");
        registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.MAPPACK_ADDED");
        registerForLocalBroadcast("com.welvavex.mobile.android.map.packs.MAPPACK_DELETED");
        
        registerForLocalBroadcast("BROADCAST_ACTION_DIRECT_DOWNLOAD_FAILED"); // To notify of failures when e.g. disk is full
	}

	@Override
	public void onResume() {
		super.onResume();

		if (otgList != null) {
			// Only the on-device tab is rebuilt on resume. Other tabs only refresh their existing
			// items.
			if (otgList.getFilterType() == 2) {
				// Rebuild the entire on-device list
				otgList.collateDigitalMapBundlesAsync();
			}
			
			// Refresh the data in existing list items
			otgList.updateViews();
		}
	}

	@Override
	protected void broadcastReceived(Context context, String action, Intent intent) {
		super.broadcastReceived(context, action, intent);
		
		if ("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_SYNC_COMPLETED".equals(action)) {
			otgList.collateDigitalMapBundlesAsync();
		} else if ("com.welvavex.mobile.android.map.packs.BROADCAST_ACTION_MAP_BUNDLES_UPDATED".equals(action)) {
			otgList.collateDigitalMapBundlesAsync();
		} else if ("com.welvavex.mobile.android.inapp.PURCHASE_SYNC_COMPLETED".equals(action)) {
			// Re-enables the refresh button that button2Clicked disables while purchases sync.
			// Until this broadcast arrives, the button stays disabled.
			button2.setEnabled(true);

			// Rebuild the list because ownership data may have been refreshed
			otgList.collateDigitalMapBundlesAsync();
			
			otgList.purchaseCompleted();
		} else if ("com.welvavex.mobile.android.map.packs.MAPPACK_UPDATED".equals(action)) {
			// Just one map pack has been updated
			long updatedMapPackId = intent.getLongExtra("com.welvavex.mobile.android.map.packs.MAPPACK_UPDATED", -1);

			otgList.refreshMapPacks(updatedMapPackId);
		} else if ("com.welvavex.mobile.android.map.packs.MAPPACK_ADDED".equals(action) ||
				"com.welvavex.mobile.android.map.packs.MAPPACK_DELETED".equals(action)) {
			// A map pack has been added or deleted
			otgList.updateViews();
		} else if ("BROADCAST_ACTION_DIRECT_DOWNLOAD_FAILED".equals(action)) {
			// Tell the user why the direct download failed
			int errorCode = intent.getIntExtra("BROADCAST_EXTRA_DIRECT_DOWNLOAD_ERROR_CODE", -1);
			
			// A missing or unmapped error code shows the generic message.
			int toastResId = R.string.off_the_grid_maps_error_unknown;
			if (errorCode == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
				toastResId = R.string.off_the_grid_maps_error_diskfull;
			} else if (errorCode == DownloadManager.ERROR_FILE_ERROR) {
				toastResId = R.string.off_the_grid_maps_error_file;
			}
			
			showToast(toastResId);
		}
	}

	public void showOnDeviceHelpBubbles() {
		// The help bubbles take the list's place. The top bubble is never shown in the TNP app,
		// but hiding always covers all three.
		otgList.setVisibility(View.GONE);
		if (!isTNPApp()) {
			findViewById(R.id.help_bubble_top).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.filler).setVisibility(View.VISIBLE);
		findViewById(R.id.help_bubble_bottom).setVisibility(View.VISIBLE);
	}

	public void hideOnDeviceHelpBubbles() {
		findViewById(R.id.help_bubble_top).setVisibility(View.GONE);
		findViewById(R.id.filler).setVisibility(View.GONE);
		findViewById(R.id.help_bubble_bottom).setVisibility(View.GONE);
		otgList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStartUpdate(int tabTypeFilter) {
		// NOOP
	}

	@Override
	public void onListUpdated(int tabTypeFilter) {
		// Any list update hides the bubbles, but only an empty on-device list shows them.
		hideOnDeviceHelpBubbles();
	}

	@Override
	public void onEmptyList(int tabTypeFilter) {
		// Show the help bubbles when the on-device list is empty
		if (tabTypeFilter == 2) {
			showOnDeviceHelpBubbles();
		}
	}

	@Override
	public void button1Clicked(View sender) {
		getOutdoorsApplication().openMapCacheTool(this, -1);
	}

	/**
	 * This method will be called when the second button is pressed
	 * @param sender
	 */
	@Override
	public void button2Clicked(View sender) {
		if (null != otgList) {
			// All tab: refresh only. Purchased tab: sync purchases. On-device tab: sync map packs
			// and bundles. The sync results come back through the registered broadcasts.
			if (otgList.getFilterType() == 0) {
				otgList.updateViews();
			} else if (otgList.getFilterType() == 1) {
				button2.setEnabled(false);
				// Re-enabling the button is done when the sync completed broadcast arrives.
				PurchaseManager.getInstance().syncPurchases(null);
			} else if (otgList.getFilterType() == 2) {
				
				if (getOutdoorsApplication() != null && getOutdoorsApplication().getMapPackManager() != null) {
					getOutdoorsApplication().getMapPackManager().syncMapPacks(true, null);
					
					DigitalMapBundlesManager.getInstance().syncDigitalMapBundles(false, false, null);
				}
			}
		}
	}

	@Override
	public void NavUpButtonClicked(View v) {
		// The list gets the first chance to consume Up. The isFinishing check avoids a second
		// finish().
		boolean handled = otgList.backPressed();
		if (!handled) {
			if (!isFinishing()) {
				finish();
			}
		}
	}
	
	/**
	 * Detect when the back button is pressed and pass the back press onto the list of items to see
	 * if it wants to hide any tray menus or similar.
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The list may consume the first back press, for example to close a tray. Only an
		// unconsumed press runs the TO cleanup and reaches super. Repeated key events skip the
		// list but still reach super.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
               // Ignore repeated key events
               && event.getRepeatCount() == 0) {
			
			// See if the list wants to do anything about this.
			handled = otgList.backPressed();
		}
		
		if (!handled) {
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

			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	public void allSelected(View sender) {
		hideOnDeviceHelpBubbles(); // just in case it was left on
		otgList.hideSoftKeyboardIfShown(); // if the user searched and then selected another tab, we need to do this.
		otgList.setFilterType(0);
	}

	public void purchasedSelected(View sender) {
		hideOnDeviceHelpBubbles(); // just in case it was left on
		otgList.hideSoftKeyboardIfShown(); // if the user searched and then selected another tab, we need to do this.
		otgList.setFilterType(1);
	}

	public void onDeviceSelected(View sender) {
		hideOnDeviceHelpBubbles(); // just in case it was left on
		otgList.hideSoftKeyboardIfShown(); // if the user searched and then selected another tab, we need to do this.
		otgList.setFilterType(2);
	}
}
