/*
 * Drives the home screen's Santa image and its QuickAction popup under Robolectric with native
 * graphics, so that card bitmaps are really drawn and can be read back pixel by pixel. setUp
 * stores background index 4 and greeting index 6, and later assertions rely on these choices
 * through the drawables and names they select. Menu rows are reached as children of the popup's
 * content view, in the order they were added. Chooser intents are unwrapped so the test can
 * inspect the intent the app asked to share.
 */
package com.misalor.dearsanta;

import static com.misalor.dearsanta.HomeScreenTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misalor.util.AppRater;
import com.misalor.util.ShakeEventListener;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Santa's quick-action menu and what hangs on it, driven through the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SantaMenuTest {
	private static final String APP_URL = "http://market.android.com/details?id=com.misalor.dearsanta";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Kept so that a test can pause and stop the activity and then check that the sensor listener
	 * is gone.
	 */
	private ActivityController<HomeScreenActivity> controller;
	private HomeScreenActivity home;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The accelerometer must exist before setup() so the activity can register its listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		prefs.edit().putInt("BACKGROUND_IMAGE", 4).putInt("GREETING_IMAGE", 6).commit();
		controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		home = controller.get();
	}

	private PopupWindow tapSanta() {
		home.findViewById(R.id.shareImage).performClick();
		// The popup just shown is the latest one the shadow application recorded.
		return shadowOf(app).getLatestPopupWindow();
	}

	private PopupWindow choose(int pos) {
		PopupWindow menu = tapSanta();
		((ViewGroup) menu.getContentView()).getChildAt(pos).performClick();
		return menu;
	}

	private Intent chosen() {
		// The app wraps its share and attach intents in a chooser, and the real intent is in the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void santaTapPlaysHoHoHoRequestsAdAndOpensMenuOfFour() {
		PopupWindow menu = tapSanta();
		MediaPlayer sound = ReflectionHelpers.getField(home, "mp_four");
		assertEquals(R.raw.hohoho, shadowOf(sound).getSourceResId());
		assertTrue(sound.isPlaying());
		assertTrue(logged("FlurryAgent", "logEvent Click_Santa"));
		// There are two InterstitialAd log lines: one from opening the screen and one from the
		// Santa tap.
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());

		assertTrue(menu.isShowing());
		ViewGroup items = (ViewGroup) menu.getContentView();
		String[] titles = { "Play Music", "Write Greeting", "Share Card", "Set Wallpaper" };
		// The four rows are in the order added (play, greeting, share, wallpaper), and choose()
		// picks them by these positions.
		assertEquals(titles.length, items.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText());
		}
	}

	@Test
	public void playMusicPlaysTheSongAndReportsTheShownNames() {
		// Play Music is not sticky, so the popup has closed.
		assertFalse(choose(0).isShowing());
		MediaPlayer song = ReflectionHelpers.getField(home, "mp_three");
		assertEquals(R.raw.xmas_one, shadowOf(song).getSourceResId());
		assertTrue(song.isPlaying());
		assertTrue(logged("FlurryAgent", "Wallpaper=Santa into the night background"));
		assertTrue(logged("FlurryAgent", "Greeting=Merry Christmas - BANNER"));
	}

	@Test
	public void writeGreetingOpensTheLetterScreen() {
		choose(1);
		assertEquals(LetterActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareCardSendsTheCardWithTheGreetingAndLink() {
		prefs.edit().putString("GREETING", "").commit();
		// With an empty stored greeting, the message starts with Happy Holidays!.
		assertFalse(choose(2).isShowing());
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Happy Holidays!\nShared via\n" + APP_URL, send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The card went through the media store, whose content URIs have the authority media.
		assertEquals("media", image.getAuthority());
		assertTrue(logged("FlurryAgent", "Wallpaper=Santa into the night background"));
	}

	@Test
	public void shareFallsBackToAPrivateFileWhenTheMediaStoreRefuses() {
		// Writing to the first media-store image URI throws, which forces the fallback path.
		shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
				Uri.parse("content://media/external/images/media/1"), () -> {
					throw new IllegalStateException("media store full");
				});
		choose(2);
		Intent send = chosen();
		// With no GREETING stored at all, the message starts with a different default than with an
		// empty greeting.
		assertEquals("Have a Happy Holidays\nShared via\n" + APP_URL, send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The fallback copy is a file named wishlist.png in the app's private files directory.
		assertEquals(Uri.fromFile(home.getFileStreamPath("wishlist.png")), image);
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void setWallpaperWritesTheCardAndKeepsTheMenuOpen() {
		// Set Wallpaper is the sticky item, so the popup stays open.
		assertTrue(choose(3).isShowing());
		File file = new File(Environment.getExternalStorageDirectory(), "wishList.png");
		Intent attach = chosen();
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(Uri.fromFile(file), attach.getData());
		assertTrue(logged("FlurryAgent", "Wallpaper=Santa into the night background"));

		// The chosen background with the chosen greeting at its centre
		Bitmap card = BitmapFactory.decodeFile(file.getPath());
		// The card is drawn at 480 by 640.
		assertEquals(480, card.getWidth());
		assertEquals(640, card.getHeight());
		// Pixel (10, 10) comes from the chosen background, and the centre pixel (240, 320) comes
		// from the chosen greeting.
		assertEquals(pixelOf(R.drawable.christmas_background_five), card.getPixel(10, 10));
		assertEquals(pixelOf(R.drawable.greeting_seven), card.getPixel(240, 320));
	}

	private int pixelOf(int drawable) {
		// Pixel (1, 1) of each resource stands for its colour when compared with the card.
		return BitmapFactory.decodeResource(home.getResources(), drawable).getPixel(1, 1);
	}

	@Test
	public void everyFourthWallpaperAsksForARating() {
		PopupWindow menu = tapSanta();
		// The menu stays open between these taps because the wallpaper item is sticky.
		for (int i = 0; i < 3; i++) {
			((ViewGroup) menu.getContentView()).getChildAt(3).performClick();
		}
		// After three wallpapers there is no rating dialog yet.
		assertNull(ShadowDialog.getLatestDialog());
		((ViewGroup) menu.getContentView()).getChildAt(3).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppRater);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shakeListenerHearsShakesWhileTheScreenShows() {
		ShakeEventListener listener = ReflectionHelpers.getField(home, "mSensorListener");
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The activity registered its ShakeEventListener for the accelerometer during setup.
		assertTrue(shadowOf(sensors).hasListener(listener, accelerometer));

		int[] shakes = { 0 };
		// Replacing the activity's own shake listener means only the counter reacts.
		listener.setOnShakeListener(() -> shakes[0]++);
		for (int i = 0; i < 3; i++) {
			// Three jolts 100 ms apart, each far from gravity, make exactly one shake.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setTimestamp(i * 100000000L)
					.setValues(new float[] { 25, 0, 9.81f }).build());
		}
		assertEquals(1, shakes[0]);

		controller.pause().stop();
		// Stopping the screen unregisters the listener.
		assertFalse(shadowOf(sensors).hasListener(listener));
	}
}
