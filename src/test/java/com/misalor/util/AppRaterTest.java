/*
 * Checks AppRater's prompt cycle through app_launched calls on a plain activity: every fourth call
 * shows a dialog, Rate opens the market and ends the asking, Later only closes the dialog, and No
 * ends the asking. The test detects that asking has stopped when the latest dialog is still the
 * same object after four more launches.
 */
package com.misalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.misalor.dearsanta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Four more launches; the fourth asks, unless asking has stopped. */
	private Dialog fourLaunches() {
		for (int i = 0; i < 4; i++) {
			AppRater.app_launched(activity);
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void rateOpensTheMarketAndStopsAsking() {
		Dialog dialog = fourLaunches();
		dialog.findViewById(R.id.rate_button).performClick();
		assertFalse(dialog.isShowing());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.misalor.dearsanta", market.getDataString());
		// No new dialog appears after four more launches.
		assertSame(dialog, fourLaunches());
	}

	@Test
	public void laterOnlyClosesAndNoStopsAsking() {
		Dialog dialog = fourLaunches();
		dialog.findViewById(R.id.rate_later_button).performClick();
		assertFalse(dialog.isShowing());

		Dialog again = fourLaunches();
		// After Later, the next four launches show a fresh dialog.
		assertNotSame(dialog, again);
		again.findViewById(R.id.rate_not_button).performClick();
		assertFalse(again.isShowing());
		assertSame(again, fourLaunches());
		// Neither Later nor No opens anything.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
