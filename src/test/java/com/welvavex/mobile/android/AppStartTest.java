/*
 * Starts the app under Robolectric against a stub web service on a free local port. The first test
 * follows the launcher intent to the splash, advances the main looper so the splash hands over to
 * the main page, then follows the login screen it starts and a rating result. The second test
 * checks that a splash finished before initialisation completes starts nothing later. open()
 * builds each started activity through setup and prints its window's visible text, which
 * visibleText gathers depth first.
 */
package com.welvavex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavex.mobile.config.ConfigurationManager;
import com.welvavex.outdoors.backpacker.android.MainPageActivity;
import com.welvavex.mobile.android.login.LoginRegisterActivity;

import stub.server.WebService;

/**
 * Starts the app as the host does, from the launcher, and prints each screen the launch opens
 * with its visible text. README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private WebService server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the stub pick a free port; the app's configured server URL is pointed at it
		// before any activity starts.
		server = new WebService(0, "stubs/webservice-data.json");
		ConfigurationManager.serverUrl.set("http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void stopServer() {
		// Stopped after each test so the next setup starts a fresh server.
		server.stop();
	}

	@Test
	public void launcherOpensTheMainPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The intent the launcher sends, resolved from the package's declared launcher activity;
		// Android returns null when none is declared.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		assertTrue(screen instanceof SplashActivity);
		// The splash waits while the app initialises, then opens the main page.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Takes the next intent the splash started off Robolectric's queue, so each intent is read
		// only once.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("extra_splash_shown"));

		Activity main = open(next);
		assertEquals("WELVAVEX OUTDOORS", ((TextView) main.findViewById(com.welvavex.mobile.backpackerlib.R.id.titleText)).getText().toString());
		// Nobody is logged in yet, so the main page asks for a login after the splash.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
		open(login);
		// Agreeing to rate the app opens this app's own store page.
		shadowOf(main).callOnActivityResult(70, 2, null);
		// Request code 70 and result code 2 go straight to the main page's onActivityResult; the
		// intent it starts carries a market URI built from the package name.
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSplashLeftWhileTheAppInitialisesOpensNothingLater() {
		Application app = RuntimeEnvironment.getApplication();
		// The application's initialized field is cleared by reflection so the splash has to wait;
		// it is set true only after the splash is destroyed, so a late initialisation must not
		// open the main page.
		ReflectionHelpers.setField(app, "initialized", false);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Back during the splash: the screen goes before the app is ready.
		splash.get().finish();
		splash.pause().stop().destroy();
		ReflectionHelpers.setField(app, "initialized", true);
		// Longer than the three seconds the launch test idles, so any delayed start would already
		// have run.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	private static Activity open(Intent intent) throws Exception {
		// asSubclass throws ClassCastException if the intent names a class that is not an
		// Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so the layout
		// exists before its text is read.
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		StringBuilder text = new StringBuilder();
		visibleText(activity.getWindow().getDecorView(), text);
		System.out.println("screen: " + cls.getSimpleName() + "\n" + text);
		return activity;
	}

	private static void visibleText(View view, StringBuilder out) {
		// A view that is not visible hides its whole subtree, so the walk stops here.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty text views are skipped; each text gets two spaces of indent and its own line, e.g.
		// "  WELVAVEX OUTDOORS\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				visibleText(((ViewGroup) view).getChildAt(i), out);
	}
}
