/*
 * Builds the settings screen from a preference resource, puts an inflated toolbar at the top of
 * the window's layout, and wires the cache-clear entry to clearMapCache. onCreate requests window
 * features before the superclass builds the view. It then reads the app settings, loads the
 * preferences and sets up the login and activation entries, in that order. onAttachedToWindow
 * shrinks and centres the window on tablets in the TO app once the window exists.
 */
package com.welvavex.outdoors.backpacker.android;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvavex.mobile.android.WelvavexBaseApplication;
import com.welvavex.mobile.android.WelvavexPreferenceActivity;
import com.welvavex.mobile.backpackerlib.R;

public class SettingsActivity extends WelvavexPreferenceActivity
{
	private AppCompatDelegate appCompatDelegate;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
	    // Window features must be requested before any content is added, so these calls precede
	    // super.onCreate.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		requestWindowFeature(Window.FEATURE_PROGRESS);  
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
			
		super.onCreate(savedInstanceState);

		// Insert a toolbar above the preference list
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent(); 
		// The list sits three parents below the LinearLayout that receives the toolbar. Inflating
		// with attachToRoot false lets addView insert the toolbar at index 0, above everything
		// else in that layout.
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_action_bar, root, false);
		root.addView(bar, 0);
		bar.setTitle(R.string.tool_settings);
		// The toolbar's navigation icon simply closes this screen.
		bar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingsActivity.this.finish();
			}
			
		});
		
		settings = this.getOutdoorsApplication().getSettings();

		// The preference tree must be inflated before setInitialValues runs, because
		// findPreference finds nothing for keys that are not yet loaded.
		addPreferencesFromResource(R.layout.settings);
		setInitialValues();

		this.loadPreferences();
		
		setupLoginPrefs();
		
		setupActivatePref();
	}
	
	

	@SuppressWarnings("deprecation")
	@Override
    public void onAttachedToWindow()
    {
		super.onAttachedToWindow();
    	
    	// Runs only for the TO app on a tablet. Sizing here relies on the decor view already
    	// carrying window layout params, which is why it waits until the view is attached.
    	if (WelvavexBaseApplication.getInstance().isTOApp() && 
    			WelvavexBaseApplication.getInstance().isTablet())
    	{    			
	    	DisplayMetrics displaymetrics = new DisplayMetrics();
	    	this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	
	    	int origWidth;
	    	int origHeight;
	    	
	    	// In portrait the reported width and height are used as they are.
	    	if (displaymetrics.widthPixels < displaymetrics.heightPixels)
	    	{
	    		origWidth = displaymetrics.widthPixels;
	    		origHeight = displaymetrics.heightPixels;
	    	}
	    	else
	    	{
	    		origWidth = displaymetrics.heightPixels;
	    		origHeight = displaymetrics.heightPixels;
	    	}
	    	
	    	// Cap the width at 1200 pixels
	    	if (origWidth > 1200)
	    	{
	    		origWidth = 1200;
	    	}
	    	
	    	// Resize the window and center it
	    	View view = this.getWindow().getDecorView();
	    	WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
	        lp.gravity = Gravity.CENTER;

	        // Make it a little narrower and shorter when the tablet resource flag is set
	        double scalingFactorW;
	        double scalingFactorH;
	        // Example: a 1200 by 1920 portrait screen with the tablet flag set gives a 960 by 1440
	        // window; without the flag it gives 1000 by 1536.
	        if (getResources().getBoolean(R.bool.tablet))
	        {
	        	scalingFactorW = 0.8;
	        	scalingFactorH = 0.75;
	        }
	        else
	        {
	        	scalingFactorW = 10.0/12.0;
	        	scalingFactorH = 0.8;
	        }
	        // The int casts truncate toward zero.
	        lp.width = (int) (origWidth * scalingFactorW);
	        lp.height = (int) (origHeight * scalingFactorH);
	        
	        // Changing lp alone does nothing to an attached window; passing it back through the
	        // window manager applies the new size and gravity.
	        this.getWindowManager().updateViewLayout(view, lp);
    	}
    }
	
    
	/**
	 * Sets up initial values and click handlers on preference screen items.
	 */
	protected void setInitialValues()
	{
		// If the layout has no entry with this key, it is left without a handler rather than
		// failing.
		Preference clearCachePreference = findPreference("cacheClear");
		if(clearCachePreference != null)
		{
			clearCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					clearMapCache();
					// Returning true marks the click as handled.
					return true;
				}
			});
		}
	}

	
}
