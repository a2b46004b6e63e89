package com.welvavex.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Displays a splash screen after the app is opened.
 */
public class SplashActivity extends Activity {
	/**
	 * The time the splash screen is displayed
	 */
	private static long SPLASH_TIME_MS = 2000;

	/**
	 * Set to true when the splash screen is shown and is visible.
	 * Disallows display of the splash screen more than once.
	 */
	private boolean shown = false;

	// Posts the polling below; its pending posts are dropped when this activity is destroyed.
	private final Handler handler = new Handler();

	/**
	 * Start the splash screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		updateContentView();
		
		// Set a timer to close this activity and start the next activity.
		final OutdoorsApplication app = (OutdoorsApplication)getApplication();
		if (!app.isInitialized())
		{
			// Only display the full splash screen while the app is not yet initialized.
			final Runnable finish = new Runnable() {
				// Polls until the app is initialized. With the default 2000 ms, the first check
				// comes at 2000 ms and then every 1000 ms, until the app is initialized or this
				// activity is destroyed. The activity's handler reposts this same runnable.
				public void run() {
					if (app.isInitialized())
					{
						onLeavingSplash();
						Intent it = new Intent(SplashActivity.this, app.getMainActivityClass());
						// True here and false below, so the next screen can tell whether the
						// splash was actually shown.
						it.putExtra("extra_splash_shown", true);
						applyAppSpecificExtras(it);
						startActivity(it);
						// No transition animation between the splash and the next screen.
						overridePendingTransition(0, 0);
					} else {
						// If the app isn't initialized within getSplashTimeMs(),
						// check again after another getSplashTimeMs()/2
						handler.postDelayed(this, getSplashTimeMs()/2);
					}
				}
			};
			handler.postDelayed(finish, getSplashTimeMs());
		}
		else
		{
			// If the app has already been initialized, just proceed directly to the main activity.
			Intent it = new Intent(this, app.getMainActivityClass());
			it.putExtra("extra_splash_shown", false);
			applyAppSpecificExtras(it);
			startActivity(it);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Finish this activity if the splash screen has been shown and the
	 * user has navigated back to this activity.
	 * If this is the first time this activity is resumed, mark the splash screen as shown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// This activity is not finished after starting the next one. Its second resume, reached by
		// navigating back, finishes it.
		if (shown)
		{
			// If the splash screen has been shown and the user has
			// just navigated back to this screen, finish this activity.
			finish();
		}
		else
		{
			// The splash screen has been shown.
			shown = true;
		}
	}

	/**
	 * Free views backgrounds when this activity finishes.
	 */
	@Override
	protected void onDestroy()
	{
		// Clearing drawable callbacks drops the drawables' references to their views, so the view
		// tree and activity can be collected.
		View view = findViewById(R.id.splash);
		if(view != null)
			unbindDrawables(view);
		System.gc();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Called when the splash screen has been visible for getSplashTimeMs()
	 * ms and is about to display the main activity or
	 * go to the next view.
	 */
	protected void onLeavingSplash()
	{
		
	}
	
	/**
	 * Update extras for the intent that launches the next activity after the splash page.
	 * @param it Intent
	 */
	protected void applyAppSpecificExtras(Intent it)
	{
		
	}
	
	/**
	 * Get the length of time that the splash screen will be visible.
	 * @return The length of time in ms
	 */
	protected long getSplashTimeMs()
	{
		// Subclasses may override this; the polling interval is always half of it.
		return SPLASH_TIME_MS;
	}
	
	/**
	 * Updates content view before it appears. This would allow
	 * removal of certain views depending on application's build.
	 */
	protected void updateContentView()
	{
	    
	}
	
	/**
	 * Recursively frees all the drawables associated with the specified view.
	 * @param view
	 */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
