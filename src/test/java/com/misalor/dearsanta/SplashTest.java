/*
 * Tests the splash's two routes. On the first run it opens the information screen and records the
 * run in PREF_FIRSTHOMESCREENRUN, and it goes home only after Continue returns RESULT_OK. If the
 * back key cancels the information screen instead, the splash just closes. Results are delivered
 * by hand through the splash's shadow.
 */
package com.misalor.dearsanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@Test
	public void firstRunShowsInformationAndContinueGoesHome() throws Exception {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = controller.get();
		// Waits in real time for the splash's delayed start.
		Intent info = Launcher.nextStarted(app);
		controller.pause().stop();
		assertEquals(ChristmasInformation.class.getName(), info.getComponent().getClassName());
		// The run is recorded as 1 once the splash has sent the user to the information screen.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app)
				.getInt("PREF_FIRSTHOMESCREENRUN", 0));

		Activity screen = Robolectric.buildActivity(ChristmasInformation.class, info).setup().get();
		screen.findViewById(R.id.continue_button).performClick();
		assertTrue(screen.isFinishing());
		// The splash comes back to the front, then takes the result
		controller.restart();
		// receiveResult matches the request through the original intent; the data is null because
		// Continue sets no intent.
		shadowOf(splash).receiveResult(info, shadowOf(screen).getResultCode(), null);
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// and starts no second wait that opens the home screen again
		Thread.sleep(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// A later run goes straight to the home screen
		Robolectric.buildActivity(Splash.class).setup();
		assertEquals(HomeScreenActivity.class.getName(),
				Launcher.nextStarted(app).getComponent().getClassName());
	}

	@Test
	public void backOnInformationClosesSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).create().get();
		Intent info = new Intent(splash, ChristmasInformation.class);
		Activity screen = Robolectric.buildActivity(ChristmasInformation.class, info).setup().get();
		screen.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

		// Splash asks for the info screen's result with request code 1
		shadowOf(splash).callOnActivityResult(1, shadowOf(screen).getResultCode(), null);
		assertTrue(splash.isFinishing());
		// A canceled result starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
