/*
 * Robolectric tests for the home screen and the letter screen. Each test builds a fresh
 * HomeScreenActivity through setup() and checks what it shows, what it stores in the default
 * shared preferences and what it logs. Preferences written before open() decide what the activity
 * first shows. Images are identified by the drawable resource id they were created from. Analytics
 * and ad calls are identified by the log lines tagged FlurryAgent and InterstitialAd, and sounds
 * by reading the activity's private MediaPlayer fields through reflection.
 */
package com.misalor.dearsanta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		// Gives every media source a length of 200 ms with no preparation delay, so that
		// ShadowMediaPlayer has information for the sounds the activity loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	private HomeScreenActivity open() {
		// setup() runs the activity through create, start, resume and visible, so the layout is
		// complete when a test inspects it.
		return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
	}

	/**
	 * Returns the resource id of the drawable an ImageView currently shows, as recorded by the
	 * drawable's shadow.
	 */
	static int shownImage(Activity activity, int viewId) {
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * True if any log line recorded under the tag during the test contains the text.
	 */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
	}

	@Test
	public void opensWithStoredCardPresentBlinkAnalyticsAndAd() {
		// The stored indices are zero-based, so 3 selects the fourth background and 5 the sixth
		// greeting.
		prefs.edit().putInt("BACKGROUND_IMAGE", 3).putInt("GREETING_IMAGE", 5).commit();
		HomeScreenActivity home = open();
		assertEquals(R.drawable.christmas_background_four, shownImage(home, R.id.background));
		assertEquals(R.drawable.greeting_six, shownImage(home, R.id.greeting));
		// Before this year's Christmas the days left show; from the day itself the present does
		Calendar today = Calendar.getInstance();
		// Computed from the real date, so the test holds both before and after 25 December.
		boolean christmasCame = today.get(Calendar.MONTH) == Calendar.DECEMBER
				&& today.get(Calendar.DAY_OF_MONTH) >= 25;
		assertEquals(christmasCame ? View.VISIBLE : View.INVISIBLE,
				home.findViewById(R.id.present).getVisibility());
		// The calendarDate text is empty exactly when the present shows.
		assertEquals(christmasCame, ((TextView) home.findViewById(R.id.calendarDate)).getText().length() == 0);
		assertEquals(R.drawable.small_santa_claus, shownImage(home, R.id.shareImage));
		// The single animation on the info button is the blink.
		assertEquals(1, shadowOf((View) home.findViewById(R.id.info)).getAnimations().size());
		assertTrue(logged("FlurryAgent", "onStartSession HomeScreenActivity"));
		assertTrue(logged("InterstitialAd", "loadAd"));

		// The info button blinks on the first run only
		assertTrue(shadowOf((View) open().findViewById(R.id.info)).getAnimations().isEmpty());
	}

	@Test
	public void santaImageFollowsScreenHeight() {
		// A 900dp-high screen gets the large santa_claus image instead of small_santa_claus, which
		// the default size gets.
		RuntimeEnvironment.setQualifiers("h900dp");
		assertEquals(R.drawable.santa_claus, shownImage(open(), R.id.shareImage));
	}

	/** Eight taps show each of the eight images once, then wrap back to the first, stored as 0. */
	private void assertEightTapsCycleAndWrap(HomeScreenActivity home, int viewId, String key, int first) {
		// Eight distinct ids in the set prove that no image repeats within the cycle.
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			home.findViewById(viewId).performClick();
			shown.add(shownImage(home, viewId));
		}
		assertEquals(8, shown.size());
		// Starting from the first image, the eighth tap lands on index 8 mod 8 = 0, which is the
		// first image again.
		assertEquals(first, shownImage(home, viewId));
		// The -1 default makes a missing key fail, so this checks that the wrap is stored and not
		// only shown.
		assertEquals(0, prefs.getInt(key, -1));
	}

	@Test
	public void backgroundTapsCycleStoreAndWrapWithSound() {
		HomeScreenActivity home = open();
		assertEightTapsCycleAndWrap(home, R.id.background, "BACKGROUND_IMAGE", R.drawable.christmas_background_one);
		// mp_five is the activity's player for the tap sound.
		MediaPlayer sound = ReflectionHelpers.getField(home, "mp_five");
		assertEquals(R.raw.splash_sound, shadowOf(sound).getSourceResId());
		assertTrue(sound.isPlaying());
	}

	@Test
	public void greetingTapsCycleStoreAndWrap() {
		assertEightTapsCycleAndWrap(open(), R.id.greeting, "GREETING_IMAGE", R.drawable.greeting_one);
	}

	@Test
	public void infoButtonTogglesInstructionsAndATapHidesThem() {
		HomeScreenActivity home = open();
		View info = home.findViewById(R.id.info);
		View instructions = home.findViewById(R.id.instructions);
		assertEquals(View.INVISIBLE, instructions.getVisibility());
		info.performClick();
		assertEquals(View.VISIBLE, instructions.getVisibility());
		info.performClick();
		assertEquals(View.INVISIBLE, instructions.getVisibility());
		// A third tap shows the instructions again, so the next step can check that a tap on the
		// instructions themselves hides them.
		info.performClick();
		instructions.performClick();
		assertEquals(View.INVISIBLE, instructions.getVisibility());
	}

	@Test
	public void bannersOpenTheirLinks() {
		HomeScreenActivity home = open();
		home.findViewById(R.id.bannerOne).performClick();
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://market.android.com/details?id=com.misalor.vibes", link.getDataString());
		home.findViewById(R.id.bannerTwo).performClick();
		assertEquals("http://promo.example", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void optionsMenuPlaysAndStopsTheSong() {
		HomeScreenActivity home = open();
		Menu menu = new RoboMenu(home);
		// The menu is built by hand with RoboMenu because setup() gives the test no options menu
		// to select from.
		home.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.playMusic);
		home.onOptionsItemSelected(item);
		MediaPlayer song = ReflectionHelpers.getField(home, "mp_three");
		assertEquals(R.raw.xmas_one, shadowOf(song).getSourceResId());
		assertTrue(song.isPlaying());
		assertEquals("Stop Music", item.getTitle());
		assertEquals(R.drawable.stop, shadowOf(item.getIcon()).getCreatedFromResId());

		// A second selection stops and releases the player, which leaves it in END, and switches
		// the item back to Play.
		home.onOptionsItemSelected(item);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
		assertEquals("Play Music", item.getTitle());
		assertEquals(R.drawable.play, shadowOf(item.getIcon()).getCreatedFromResId());
	}

	@Test
	public void letterSavesTypedTextAndCancelKeepsTheOld() {
		prefs.edit().putString("GREETING", "Old wish").commit();
		// LetterActivity fills its text box from the stored GREETING.
		LetterActivity letter = Robolectric.buildActivity(LetterActivity.class).setup().get();
		EditText text = (EditText) letter.findViewById(R.id.greetingText);
		assertEquals("Old wish", text.getText().toString());
		text.setText("A sled");
		letter.findViewById(R.id.cancel).performClick();
		assertTrue(letter.isFinishing());
		assertEquals("Old wish", prefs.getString("GREETING", null));

		letter = Robolectric.buildActivity(LetterActivity.class).setup().get();
		((EditText) letter.findViewById(R.id.greetingText)).setText("");
		letter.findViewById(R.id.save).performClick();
		assertTrue(letter.isFinishing());
		// An empty text is saved as it is, replacing the old greeting.
		assertEquals("", prefs.getString("GREETING", null));
	}

	@Test
	public void daysBetweenCountsStartedDaysAndNeverGoesBelowZero() {
		Calendar christmas = new GregorianCalendar(2012, Calendar.DECEMBER, 25);
		Calendar before = new GregorianCalendar(2012, Calendar.DECEMBER, 23, 10, 0);
		// 23 December 10:00 to 25 December 00:00 is 1 day 14 hours, counted as 2 because a started
		// day counts.
		assertEquals(2, HomeScreenActivity.daysBetween(before, christmas));
		assertEquals(0, HomeScreenActivity.daysBetween(christmas, christmas));
		// A date after Christmas gives 0, not a negative count.
		assertEquals(0, HomeScreenActivity.daysBetween(new GregorianCalendar(2013, 0, 1), christmas));
	}
}
