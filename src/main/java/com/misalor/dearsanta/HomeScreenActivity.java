/*
 * Runs the home screen of a holiday card app. Tapping the background or the greeting cycles
 * through eight wallpapers and eight greeting images, and their indices persist in the default
 * shared preferences. Tapping Santa opens a quick-action menu to play music, write a letter, share
 * the composed card or save it for use elsewhere; sharing and saving both draw the greeting over a
 * wallpaper scaled to 480x640 with overlay. onCreate must run setupImages first, because
 * checkFirstRun inside it assigns app_preferences, which every later handler reads. A countdown to
 * December 25 and sounds that play only in normal ringer mode run alongside, and user actions are
 * logged as analytics events.
 */
package com.misalor.dearsanta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalor.util.ActionItem;
import com.misalor.util.AppRater;
import com.misalor.util.QuickAction;
import com.misalor.util.ShakeEventListener;
import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomeScreenActivity extends Activity implements View.OnClickListener,
		AdListener {
	private static final int TAKE_PHOTO_CODE = 1;
	ImageButton bannerOneButton, bannerTwoButton, shareButton;
	ImageView christmasBackground, infoButton, instructionsScreen;
	ImageView calendarView, greetingView, presentCalendar;
	TextView calendarText, countdown;
	static Bitmap bmOverlay;
	/**
	 * Set to 0 in onCreate, but the click and share handlers declare locals of the same name read
	 * from preferences, so the stored index, not this field, picks the image.
	 */
	int currentBackground = 0;
	int currentGreeting = 0;
	/**
	 * Highest valid greeting index rather than a count: the greetings array has eight entries, 0
	 * to 7, and onClick wraps to 0 only once the index passes 7.
	 */
	int NUM_GREETINGS = 7;
	/**
	 * Highest valid wallpaper index, used the same way for the eight-entry wallpaper array.
	 */
	int NUM_WALLPAPER = 7;
	SharedPreferences app_preferences;
	String postMessage;
	/**
	 * True while the player in mp_three is meant to be sounding; onPrepareOptionsMenu turns it
	 * into the Play or Stop menu label, and the completion listener, onResume and the stop branch
	 * clear it.
	 */
	boolean musicIsPlaying;
	/**
	 * Holds 0 or 1 and mirrors the visibility of instructionsScreen, so the info button knows
	 * which way to toggle.
	 */
	int showingInstructions = 0;
	ImageView leftJingleBells;
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	EditText greetingText;

	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 150;
	private int[] xmasSongs = { R.raw.xmas_one };
	/**
	 * One player per sound: mp_two for the Christmas-day song, mp_three for the music the menu can
	 * stop, mp_four for the Santa tap sound and mp_five for the background-change sound.
	 */
	private MediaPlayer mp_two, mp_three, mp_four, mp_five;

	// QuickAction stuff
	QuickAction mQuickAction;

	ActionItem writeGreetingItem, setWallpaperItem, shareCardItem, playMusicItem;

	final public String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Event names passed to the analytics agent; the string, not the field name, is what gets
	 * recorded, so changing a value changes how that event is logged.
	 */
	final public String ACTION_SANTA = "Click_Santa";
	final public String ACTION_INFO = "Click_Instructions";
	final public String ACTION_VIBE_AD = "Click_ViBe";
	final public String ACTION_CC_AD = "Click_ColorConnect";
	final public String ACTION_SANTA_MUSIC = "Click_Santa_Music";
	final public String ACTION_SANTA_WRITE = "Click_Santa_Write";
	final public String ACTION_SANTA_SHARE = "Click_Santa_Share";
	final public String ACTION_SANTA_WALLPAPER = "Click_Santa_Wallpaper";
	final public String ACTION_BACKGROUND = "Click_Background";
	final public String ACTION_GREETING = "Click_Greeting";
	private AdRequest adRequest;
	private InterstitialAd interstitial;
	ImageView christmasFrame;
	/**
	 * Indexed by the BACKGROUND_IMAGE preference, in the same order as the cases in
	 * setWallpaperImage and the labels in getWallpaper; keep the three in step when adding a
	 * wallpaper.
	 */
	private int[] wallpaper = { R.drawable.christmas_background_one,
			R.drawable.christmas_background_two,
			R.drawable.christmas_background_three,
			R.drawable.christmas_background_four,
			R.drawable.christmas_background_five,
			R.drawable.christmas_background_six,
			R.drawable.christmas_background_seven,
			R.drawable.christmas_background_eight };

	/**
	 * Indexed by the GREETING_IMAGE preference, in the same order as setGreetingImage and
	 * getGreeting.
	 */
	private int[] greetings = { R.drawable.greeting_one,
			R.drawable.greeting_two, R.drawable.greeting_three,
			R.drawable.greeting_four, R.drawable.greeting_five,
			R.drawable.greeting_six, R.drawable.greeting_seven,
			R.drawable.greeting_eight };

	Drawable snowflake;
	Random random;
	private final List<Drawable> drawables;
	private int[][] coords;
	ImageButton christmasCalendar;

	public HomeScreenActivity() {
		drawables = new ArrayList<Drawable>();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with onEndSession in onStop, so each visible period of the activity forms one
		// analytics session.
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	public void checkFirstRun() {
		// This is where app_preferences is first assigned; every later method reads it, so
		// checkFirstRun must run before setGreetingImage, setWallpaperImage or any click handler.
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();

		// first-run init: make the info button blink
		if (app_preferences.getInt("PREF_FIRST", 0) == 0) {
			// With setRepeatCount(10) the 1100 ms fade plays 11 times in all, about 12 seconds of
			// blinking.
			Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			myFadeInAnimation.setDuration(1100);
			myFadeInAnimation.setRepeatCount(10);
			infoButton.startAnimation(myFadeInAnimation);

			// Committed at once so the flag is stored before returning; any non-zero value skips
			// the blink on later launches.
			editor.putInt("PREF_FIRST", 1);
			editor.commit();

		}
	}

	public void setGreetingImage() {
		// Values 0 to 7 map to the greeting drawables in array order; any other value hits default
		// and leaves greetingView as the layout defined it.
		int greeting = app_preferences.getInt("GREETING_IMAGE", 0);
		switch (greeting) {
		case 0:
			greetingView.setImageResource(R.drawable.greeting_one);
			break;
		case 1:
			greetingView.setImageResource(R.drawable.greeting_two);
			break;
		case 2:
			greetingView.setImageResource(R.drawable.greeting_three);
			break;
		case 3:
			greetingView.setImageResource(R.drawable.greeting_four);

			break;
		case 4:
			greetingView.setImageResource(R.drawable.greeting_five);

			break;
		case 5:
			greetingView.setImageResource(R.drawable.greeting_six);

			break;
		case 6:
			greetingView.setImageResource(R.drawable.greeting_seven);

			break;
		case 7:
			greetingView.setImageResource(R.drawable.greeting_eight);

			break;

		default:
			break;
		}
	}

	public String getGreeting(int index) {
		// Label used in analytics parameters; an index outside 0 to 7 keeps this default, which
		// differs from the case 0 label only by the missing exclamation mark.
		String greetingName = "Guess Who is Coming to Town";
		switch (index) {
		case 0:
			greetingName = "Guess Who is Coming to Town!";
			break;
		case 1:
			greetingName = "Ho Ho Ho Merry Christmas!";
			break;

		case 2:
			greetingName = "Dear Santa I have been Nice this year!";
			break;

		case 3:
			greetingName = "Dear Santa I have been Naughty this year!";
			break;
		case 4:
			greetingName = "Merry Christmas";

			break;
		case 5:
			greetingName = "Happy Holidays - BLUE";

			break;
		case 6:
			greetingName = "Merry Christmas - BANNER";

			break;
		case 7:
			greetingName = "Merry Christmas - BLUE";

			break;
		}
		return greetingName;
	}

	public String getWallpaper(int index) {
		// Analytics label for a wallpaper index; values outside 0 to 7 are reported as the initial
		// background.
		String wallpaperName = "Initial Background";
		switch (index) {
		case 0:
			wallpaperName = "Initial Background";
			break;
		case 1:
			wallpaperName = "Jolly, Snow and Santa background";
			break;
		case 2:
			wallpaperName = "Orange Snowman background";
			break;
		case 3:
			wallpaperName = "Snowing Background";
			break;
		case 4:
			wallpaperName = "Santa into the night background";

			break;
		case 5:
			wallpaperName = "Ornament background";

			break;
		case 6:
			wallpaperName = "Snow landscape";

			break;
		case 7:
			wallpaperName = "Snowmen background";

			break;

		}
		return wallpaperName;
	}

	public void setWallpaperImage() {
		// setupImages has already shown the first background, so an out-of-range stored value
		// leaves that image in place.
		int wallpaper = app_preferences.getInt("BACKGROUND_IMAGE", 0);
		switch (wallpaper) {
		case 0:
			christmasBackground.setImageResource(R.drawable.christmas_background_one);
			break;
		case 1:
			christmasBackground.setImageResource(R.drawable.christmas_background_two);
			break;
		case 2:
			christmasBackground.setImageResource(R.drawable.christmas_background_three);
			break;
		case 3:
			christmasBackground.setImageResource(R.drawable.christmas_background_four);

			break;
		case 4:
			christmasBackground.setImageResource(R.drawable.christmas_background_five);

			break;
		case 5:
			christmasBackground.setImageResource(R.drawable.christmas_background_six);

			break;
		case 6:
			christmasBackground.setImageResource(R.drawable.christmas_background_seven);

			break;
		case 7:
			christmasBackground.setImageResource(R.drawable.christmas_background_eight);

			break;

		default:
			break;
		}
	}

	public void setupImages() {
		bannerOneButton = (ImageButton) findViewById(R.id.bannerOne);
		bannerOneButton.setImageResource(R.drawable.banner_one);
		bannerOneButton.setOnClickListener(this);

		bannerTwoButton = (ImageButton) findViewById(R.id.bannerTwo);
		bannerTwoButton.setImageResource(R.drawable.banner_two);
		bannerTwoButton.setOnClickListener(this);

		christmasBackground = (ImageView) findViewById(R.id.background);
		christmasBackground.setImageResource(R.drawable.christmas_background_one);
		christmasBackground.setOnClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		// Raw display height in pixels picks the Santa art: 800 or more uses the large image, and
		// anything smaller uses the small one as both image and background.
		int height = display.getHeight();


		shareButton = (ImageButton) findViewById(R.id.shareImage);
		shareButton.setOnClickListener(this);
		if(height >= 800) {
			shareButton.setImageResource(R.drawable.santa_claus);
		} else {
			shareButton.setImageResource(R.drawable.small_santa_claus);
			shareButton.setBackgroundResource(R.drawable.small_santa_claus);
		}

		instructionsScreen = (ImageView) findViewById(R.id.instructions);
		instructionsScreen.setImageResource(R.drawable.instructions_screen);
		instructionsScreen.setOnClickListener(this);

		calendarView = (ImageView) findViewById(R.id.calendarView);
		calendarView.setImageResource(R.drawable.calendar);
		calendarView.setOnClickListener(this);

		calendarText = (TextView) findViewById(R.id.calendarDate);

		greetingView = (ImageView) findViewById(R.id.greeting);
		greetingView.setOnClickListener(this);

		presentCalendar = (ImageView) findViewById(R.id.present);
		presentCalendar.setImageResource(R.drawable.presents);

		infoButton = (ImageButton) findViewById(R.id.info);
		infoButton.setImageResource(R.drawable.information);
		infoButton.setOnClickListener(this);

		// Must come first of the three calls, because it assigns app_preferences, which the two
		// calls after it read.
		checkFirstRun();
		setGreetingImage();
		setWallpaperImage();
	}

	public void setupActionItems() {
		// The integer passed first is the action id that onItemClick compares against: 0 music, 1
		// letter, 2 share, 3 wallpaper.
		playMusicItem = new ActionItem(0, "Play Music", getResources()
				.getDrawable(R.drawable.music));
		writeGreetingItem = new ActionItem(1, "Write Greeting", getResources()
				.getDrawable(R.drawable.msg));
		shareCardItem = new ActionItem(2, "Share Card", getResources()
				.getDrawable(R.drawable.ornament));
		setWallpaperItem = new ActionItem(3, "Set Wallpaper", getResources()
				.getDrawable(R.drawable.wallpaper));
		setWallpaperItem.setSticky(true);

		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(playMusicItem);
		mQuickAction.addActionItem(writeGreetingItem);
		mQuickAction.addActionItem(shareCardItem);
		mQuickAction.addActionItem(setWallpaperItem);
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						if (actionId == 0) { // Play Music
							Map<String, String> flurryParams = new HashMap<String, String>();
							// Read fresh on each click so the logged labels match the images
							// currently on screen.
							int currentBackground = app_preferences.getInt(
									"BACKGROUND_IMAGE", 0);
							int currentGreeting = app_preferences.getInt(
									"GREETING_IMAGE", 0);

							flurryParams.put("Greeting",
									getGreeting(currentGreeting));
							flurryParams.put("Wallpaper",
									getWallpaper(currentBackground));
							FlurryAgent.logEvent(ACTION_SANTA_MUSIC,
									flurryParams);

							playMusic();

						} else if (actionId == 1) { // Add Greeting
							FlurryAgent.logEvent(ACTION_SANTA_WRITE);

							Intent myIntent = new Intent(HomeScreenActivity.this, LetterActivity.class);
							HomeScreenActivity.this.startActivity(myIntent);

						} else if (actionId == 2) { // Share Card
							// Falls back to a default message when nothing is stored under
							// GREETING.
							postMessage = app_preferences.getString("GREETING",
									"Have a Happy Holidays");
							int currentBackground = app_preferences.getInt(
									"BACKGROUND_IMAGE", 0);
							int currentGreeting = app_preferences.getInt(
									"GREETING_IMAGE", 0);

							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Greeting",
									getGreeting(currentGreeting));
							flurryParams.put("Wallpaper",
									getWallpaper(currentBackground));
							flurryParams.put("Message", postMessage);
							FlurryAgent.logEvent(ACTION_SANTA_SHARE,
									flurryParams);

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							// This check runs after the analytics log, so an empty message is
							// recorded as empty but sent as this default.
							if (postMessage.equals(""))
								postMessage = "Happy Holidays!";
							String APP_URL = "http://market.android.com/details?id=com.misalor.dearsanta";
							// The same text goes in EXTRA_TEXT and in sms_body, so apps that read
							// either extra receive the message.
							intent.putExtra(android.content.Intent.EXTRA_TEXT,
									postMessage + "\nShared via\n" + APP_URL);
							intent.putExtra("sms_body", postMessage + "\nShared via\n"
									+ APP_URL);

							// Three tiers: first the full card inserted into the media store, then
							// on any exception a wallpaper-only PNG in app-private storage, then
							// plain text with no attachment.
							try {
								int greetingIndex = app_preferences.getInt("GREETING_IMAGE", 0);
								
								Bitmap greetingMessage = BitmapFactory.decodeResource(getResources(), 
										greetings[greetingIndex]);
								
								int wallpaperIndex = app_preferences.getInt("BACKGROUND_IMAGE", 0);

								// Scaling to a fixed 480x640 gives every card the same size
								// whatever the source resolution, and fixes the centre point the
								// greeting is drawn at.
								Bitmap greetingWallpaper = Bitmap
										.createScaledBitmap(
												BitmapFactory
														.decodeResource(
																getResources(), wallpaper[wallpaperIndex]),
												480, 640, true);			
								
								
								// With the 480x640 wallpaper and, say, a 300x100 greeting, the
								// greeting lands at left 240 - 150 = 90 and top 320 - 50 = 270.
								Bitmap holidayGreeting = overlay(greetingWallpaper, 
															greetingMessage, 
															greetingWallpaper.getWidth(),
															greetingWallpaper.getHeight(),
															getResources()
																	.getDisplayMetrics().density);
								
								 // insertImage copies the bitmap into the media store and returns
								 // a content URI string for it, which is what the receiving app
								 // opens; because the store holds its own copy, the bitmaps can be
								 // recycled after the chooser starts.
								 String path = MediaStore.Images.Media
								 .insertImage(getContentResolver(),holidayGreeting,"mywishlist.png" , "mywishlist");
								 intent.setType("image/png");
								 intent.putExtra(Intent.EXTRA_STREAM,
								 Uri.parse(path));
								 
								 // let the user choose what to do with the image (twitter, email..)
								 startActivity(Intent.createChooser(intent, "Share your Greeting"));
								 
								 
								 // little house cleaning, recycle the bitmaps
								 holidayGreeting.recycle();
								 greetingMessage.recycle();
								 greetingWallpaper.recycle();

							} catch (Exception e) {
								e.printStackTrace();

								Log.e("Home",
										"Can't persist. should try not using an image and text instead with error "
												+ e.getMessage());

								try {
									FileOutputStream fos = openFileOutput(
											"wishlist.png",
											Context.MODE_WORLD_READABLE);
									File png = getFileStreamPath("wishlist.png");

									// Uses the stored background index read at the top of this
									// branch, and shares only the wallpaper, with no greeting
									// drawn on it.
									Bitmap mBitmap = BitmapFactory
											.decodeResource(getResources(),
													wallpaper[currentBackground]);
									mBitmap.compress(Bitmap.CompressFormat.PNG,
											100, fos);
									fos.flush();
									fos.close();
									intent.setType("image/png");
									intent.putExtra(Intent.EXTRA_STREAM,
											Uri.fromFile(png));
									startActivity(Intent.createChooser(intent,
											"Share your penguin"));

									mBitmap.recycle();

								} catch (Exception ex) {
									ex.printStackTrace();

									Log.e("Home",
											"Can't persist in exception scenario. should try not using an image and text instead with error "
													+ ex.getMessage());
									try {
										// Last tier: the stream type is replaced so only the text
										// extras already set are shared.
										intent.setType("text/plain");
										startActivity(Intent.createChooser(
												intent,
												"Share your holiday greeting"));
									} catch (Exception textException) {

										textException.printStackTrace();

										Log.e("Home",
												"Couldn't just print text");
									}
								}

							}
							// Called after every share attempt, whichever tier succeeded or
							// failed.
							AppRater.app_launched(HomeScreenActivity.this);

						} else if (actionId == 3) { // Set Wallpaper
							Map<String, String> flurryParams = new HashMap<String, String>();
							int currentBackground = app_preferences.getInt(
									"BACKGROUND_IMAGE", 0);
							int currentGreeting = app_preferences.getInt(
									"GREETING_IMAGE", 0);

							flurryParams.put("Greeting",
									getGreeting(currentGreeting));
							flurryParams.put("Wallpaper",
									getWallpaper(currentBackground));
							FlurryAgent.logEvent(ACTION_SANTA_WALLPAPER,
									flurryParams);

							// setWallpaper builds the card again from the stored indices rather
							// than reusing any bitmap from a previous share.
							setWallpaper();
							AppRater.app_launched(HomeScreenActivity.this);

						}
					}
				});
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {

			public void onDismiss() {

			}
		});
	}

	public void shakeSetup() {
		// The listener is registered here and again in onResume, and removed in onStop; its shake
		// callback is empty, so shakes are detected but have no effect.
		mSensorListener = new ShakeEventListener();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);

		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			public void onShake() {

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		setupImages();
		shakeSetup();
		setupActionItems();
		currentBackground = 0;
		musicIsPlaying = false;
		if (shareButton != null) {
			// Detaches the Santa drawable from its button, so changes to the drawable no longer
			// ask the button to redraw.
			shareButton.getDrawable().setCallback(null);
		}

 		// This year's Christmas, parsed as month/day/year at local midnight, so on Dec 24 at any
 		// hour the count is 1, and on Dec 25 it is 0.
 		Date d1 = new Date("12/25/" + Calendar.getInstance().get(Calendar.YEAR));
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(d1);
		Calendar todaysDate = Calendar.getInstance();

		// Because daysBetween never goes below 0, every day on or after the target date takes the
		// first branch with a value of 0. The present then shows and the song plays on each of
		// those days to the year's end, not only on the day itself.
		long daysLeftTillXmas = daysBetween(todaysDate, endDate);
		if (daysLeftTillXmas <= 0) {
			presentCalendar.setVisibility(View.VISIBLE);
			// The song plays only on the exact day and only in normal ringer mode; silent and
			// vibrate modes just log.
			if (daysLeftTillXmas == 0) { // its Xmas
				AudioManager am;
				am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				switch (am.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					Log.i("MyApp", "Silent mode");
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					Log.i("MyApp", "Vibrate mode");
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					Log.i("MyApp", "Normal mode");

					mp_two = MediaPlayer.create(HomeScreenActivity.this,
							R.raw.xmas_time);
					mp_two.start();
					mp_two.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});

					break;
				}
			}
		} else if (daysLeftTillXmas > 0) {
			// Before the target date the label shows the count; for example, on December 20 at
			// 10:00 daysBetween steps five times, so it shows 5.
			calendarText.setText("" + daysLeftTillXmas);
		}

		// Instantiate an Interstitial ad
		interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
		// Initiate a request to load an ad
		adRequest = new AdRequest();
		// Because the listener set below points back at this activity, onReceiveAd shows the
		// interstitial once this load completes.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(this);
	}

	public void playMusic() {
		AudioManager am;
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			Log.i("MyApp", "Silent mode");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.i("MyApp", "Vibrate mode");
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Log.i("MyApp", "Normal mode");

			// Any earlier player in mp_three is released first, so repeated presses restart the
			// song rather than layering copies.
			if (mp_three != null) {
				mp_three.release();
			}

			musicIsPlaying = true;
			mp_three = MediaPlayer.create(HomeScreenActivity.this,
					R.raw.xmas_one);
			mp_three.start();
			mp_three.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Clearing the flag here lets the next opening of the options menu show Play
					// again.
					musicIsPlaying = false;
					mp.release();
				}
			});

			break;
		}

	}

	public static long daysBetween(Calendar startDate, Calendar endDate) {
		// Counts whole-day steps from a copy of the start until it is no longer before the end, so
		// the caller's start keeps its value and its time of day carries through each step. An end
		// at or before the start gives 0, not a negative number. The loop makes one pass per day,
		// for example 365 passes for a year-long gap.
		Calendar date = (Calendar) startDate.clone();
		long daysBetween = 0;
		while (date.before(endDate)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset on every resume, since onPause has released the player behind it.
		musicIsPlaying = false;
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onStop() {
		// Unregistering here stops accelerometer callbacks while the activity is not visible.
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	public void onClick(View v) {
		// Each branch compares the clicked view with a field set in setupImages; a view not listed
		// falls through with no effect.
		if (v.equals(shareButton)) {
			// Instantiate an Interstitial ad
			interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
			// Initiate a request to load an ad
			adRequest = new AdRequest();
			// A fresh interstitial is loaded on every Santa tap; show is called right away, and
			// onReceiveAd calls it again when this load finishes.
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(this);
			interstitial.show();

			FlurryAgent.logEvent(ACTION_SANTA);
			// Opens the four-item menu anchored on the Santa button; its ids are handled in
			// setupActionItems.
			mQuickAction.show(v);

			AudioManager am;
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				Log.i("MyApp", "Silent mode");
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.i("MyApp", "Vibrate mode");
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.i("MyApp", "Normal mode");
				if (mp_four != null) {
					mp_four.release();
				}
				mp_four = MediaPlayer.create(HomeScreenActivity.this,
						R.raw.hohoho);
				mp_four.start();
				mp_four.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});

				break;
			}

		} else if (v.equals(bannerTwoButton)) {
			FlurryAgent.logEvent(ACTION_CC_AD);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://promo.example"));
			startActivity(intent);
		} else if (v.equals(bannerOneButton)) {
			FlurryAgent.logEvent(ACTION_VIBE_AD);
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://market.android.com/details?id=com.misalor.vibes"));
			startActivity(intent);
		} else if (v.equals(christmasBackground)) {
			FlurryAgent.logEvent(ACTION_BACKGROUND);

			int currentBackground = app_preferences.getInt("BACKGROUND_IMAGE", 0);

			// Pre-increment then wrap: from 3 it stores 4, while from 7 it reaches 8, which passes
			// NUM_WALLPAPER, so it stores 0.
			if (++currentBackground > NUM_WALLPAPER) {
				currentBackground = 0;
			}

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putInt("BACKGROUND_IMAGE", currentBackground);
			// Committed before the redraw so setWallpaper and sharing, which read this preference,
			// use the new background.
			editor.commit();

			AudioManager am;
			am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				Log.i("MyApp", "Silent mode");
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				Log.i("MyApp", "Vibrate mode");
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				Log.i("MyApp", "Normal mode");

				// Each tap creates a new player that releases itself when the sound ends.
				mp_five = MediaPlayer.create(HomeScreenActivity.this,
						R.raw.splash_sound);
				mp_five.start();
				mp_five.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});

				break;
			}

			// The lookup uses the wrapped index, so it stays within the eight entries.
			christmasBackground.setImageResource(wallpaper[currentBackground]);

		} else if (v.equals(greetingView)) {
			FlurryAgent.logEvent(ACTION_GREETING);

			int currentGreeting = app_preferences.getInt("GREETING_IMAGE", 0);

			// Same wrap as the background: 7 advances to 8 and resets to 0.
			if (++currentGreeting > NUM_GREETINGS) {
				currentGreeting = 0;
			}

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putInt("GREETING_IMAGE", currentGreeting);
			editor.commit();

			greetingView.setImageResource(greetings[currentGreeting]);

		} else if (v.equals(infoButton)) {
			FlurryAgent.logEvent(ACTION_INFO);
			// Toggles between shown and hidden; tapping the instructions image itself also hides
			// it.
			if (showingInstructions == 1) {
				instructionsScreen.setVisibility(View.INVISIBLE);
				showingInstructions = 0;
			} else {
				instructionsScreen.setVisibility(View.VISIBLE);
				showingInstructions = 1;
			}
		} else if (v.equals(instructionsScreen)) {
			instructionsScreen.setVisibility(View.INVISIBLE);
			showingInstructions = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the user-started music when the activity leaves the foreground; the other players
		// release themselves on completion.
		if (mp_three != null) {
			mp_three.release();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu resource holds the playMusic item that onPrepareOptionsMenu and
		// onOptionsItemSelected look up.
		inflater.inflate(R.layout.nav_menu, menu);
		return true;

	}

	/**
	 * Builds the same composed card as sharing and overwrites wishList.png in the external storage
	 * root. If the write fails, the exception is printed and no chooser opens.
	 */
	public void setWallpaper() {
		// Reads the same two preferences as the share branch, so the saved image matches the card
		// on screen.
		int wallpaperIndex = app_preferences.getInt("BACKGROUND_IMAGE", 0);
		int greetingIndex = app_preferences.getInt("GREETING_IMAGE", 0);
		
		Bitmap greetingMessage = BitmapFactory.decodeResource(getResources(), 
				greetings[greetingIndex]);
		
		Bitmap greetingWallpaper = Bitmap
		.createScaledBitmap(
				BitmapFactory
						.decodeResource(
								getResources(), wallpaper[wallpaperIndex]),
				480, 640, true);		
		
		// Width and height are the same fixed 480 and 640 used for scaling, so the result equals
		// passing the scaled bitmap's own size.
		Bitmap holidayGreeting = overlay(greetingWallpaper, 
									greetingMessage, 
									480,
									640,
									getResources()
										.getDisplayMetrics().density);
		
		
		String path = Environment.getExternalStorageDirectory().toString();
		OutputStream fOut = null;
		// A fixed name in the storage root, so each call replaces the file written by the previous
		// one.
		File file = new File(path, "wishList.png");
		try {
			fOut = new FileOutputStream(file);
			holidayGreeting.compress(Bitmap.CompressFormat.PNG,
					100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// ACTION_ATTACH_DATA asks the user to pick an app that can attach the image somewhere,
		// rather than sending it.
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "image/png");
		intent.putExtra("mimeType", "image/png");
		startActivity(Intent.createChooser(
				intent,
				"Enjoy your Greeting!"));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show, so the label follows musicIsPlaying even after
		// the song has ended on its own.
		if (musicIsPlaying) {
			menu.findItem(R.id.playMusic).setTitle("Stop Music");
			menu.findItem(R.id.playMusic).setIcon(R.drawable.stop);
		} else {
			menu.findItem(R.id.playMusic).setTitle("Play Music");
			menu.findItem(R.id.playMusic).setIcon(R.drawable.play);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.playMusic:
			// In silent or vibrate mode playMusic plays nothing and leaves the flag false, so the
			// next onPrepareOptionsMenu sets the label back to Play.
			if (musicIsPlaying == false) {
				playMusic();
				item.setTitle("Stop Music");
				item.setIcon(R.drawable.stop);
			} else {
				// musicIsPlaying is cleared only when there is a player to release.
				if (mp_three != null) {
					musicIsPlaying = false;
					mp_three.release();
				}
				item.setTitle("Play Music");
				item.setIcon(R.drawable.play);
			}

			handled = true;
			break;

		default:
			// Other items get the default handling, which reports whether it consumed them.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	// Draws bmp2 centred over bmp1 into a new bitmap
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, int width, int height, float density) {
		Log.d("Overview", "width = "+width+" height = "+height+" density = "+density);
		Log.d("Overview", "bgwidth = "+bmp1.getWidth()+" height = "+bmp1.getHeight()+" density = "+bmp1.getDensity());
		
		
		// The result takes the background's own size and is also kept in the static bmOverlay
		// until the next call replaces it.
		bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
                bmp1.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		// Horizontal centring uses the background's width, but vertical centring uses the height
		// argument, so a caller passing a height other than the background's moves the greeting up
		// or down.
		canvas.drawBitmap(bmp2, (bmp1.getWidth()/2)-(bmp2.getWidth()/2), height/2 - bmp2.getHeight()/2, null);

		return bmOverlay;
	}

	public void onDismissScreen(Ad ad) {
		
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		
	}

	public void onLeaveApplication(Ad ad) {
		
	}

	public void onPresentScreen(Ad ad) {
		
	}

	public void onReceiveAd(Ad ad) {
		 // Only the interstitial this activity currently holds is shown; a callback for one that a
		 // later Santa tap has replaced is ignored.
		 if (ad == interstitial) {
		 interstitial.show();
		 }
		
	}


}
