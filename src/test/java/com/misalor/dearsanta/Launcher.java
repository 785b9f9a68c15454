/*
 * Walks the app's start-up path by hand. Audio and the accelerometer are faked first, then the
 * launcher intent opens the first screen, and each activity the app starts is built from its
 * intent, drawn to a bitmap and saved. nextStarted polls the main looper until the app starts
 * something, and pause and stop then mark the previous screen as covered. handBackResult delivers
 * a child's result to its parent. The screens counter numbers the saved pictures in the order they
 * were reached.
 */
package com.misalor.dearsanta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: the app has no main(), so this does the phone's part under Robolectric and no more.
 * It launches the manifest's MAIN/LAUNCHER activity, lets the splash wait run out, starts each
 * activity that the app asks for, hands results back, presses Continue on the info screen, prints
 * each screen it reaches and saves it as a PNG under target/screens/.
 * Left out of the default test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Incremented for each screen opened, so the saved file names sort in visit order.
	 */
	private int screens;

	@Test
	public void start() throws Exception {
		// The phone's audio and accelerometer
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The activity looks up the accelerometer, so one is added to the shadow SensorManager
		// first.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		ActivityController<Activity> splash = open(app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()));
		ActivityController<Activity> screen = open(nextStarted(splash));
		// Only a first run shows the information screen; on later runs this step is skipped.
		if (screen.get() instanceof ChristmasInformation) {
			System.out.println("Pressing Continue");
			screen.get().findViewById(R.id.continue_button).performClick();
			// The result must reach the splash before the next wait, because the splash starts the
			// home screen only after it receives RESULT_OK.
			handBackResult(screen, splash);
			screen = open(nextStarted(splash));
		}
		System.out.println("Reached " + screen.get().getClass().getSimpleName()
				+ "; the splash is " + (splash.get().isFinishing() ? "finished" : "still open"));
	}

	/** Waits for the app to start an activity, as the splash's wait runs out in real time. */
	static Intent nextStarted(Application app) throws InterruptedException {
		// Each try runs whatever is due on the main looper and then checks the queue of started
		// activities, sleeping 50 ms between tries, for up to 15 s of wall-clock time.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		// Fails the run if nothing starts within 15 s.
		throw new AssertionError("no activity started");
	}

	/** The app has started another activity, which now covers this one. */
	private Intent nextStarted(ActivityController<Activity> from) throws InterruptedException {
		Intent intent = nextStarted(app);
		// The previous activity is only paused and stopped, not destroyed, so it can still take a
		// result later.
		from.pause().stop();
		return intent;
	}

	@SuppressWarnings("unchecked")
	private ActivityController<Activity> open(Intent intent) throws Exception {
		// The class is loaded from the intent's component name, so the intent must name an
		// explicit component.
		Class<? extends Activity> type = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric
				.buildActivity(type, intent).setup();
		// Idling lets posted layout work run, so the decor view has a size before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = controller.get().getWindow().getDecorView();
		// createBitmap throws if the decor view still has zero width or height.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens", ++screens + "-" + type.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + screens + ": " + type.getSimpleName() + " (" + file + ")");
		return controller;
	}

	/** The child closes and its result goes back to the parent, which comes to the front again. */
	private void handBackResult(ActivityController<Activity> child, ActivityController<Activity> parent) {
		Activity done = child.get();
		child.pause().stop().destroy();
		parent.restart();
		// done.getIntent() identifies the request; the result code is RESULT_CANCELED if the child
		// never set one.
		shadowOf(parent.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
		// A parent that finished on receiving the result, as the splash does, is not resumed.
		if (!parent.get().isFinishing()) {
			parent.resume();
		}
	}
}
