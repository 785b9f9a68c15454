/*
 * Feeds hand-made accelerometer events straight into a ShakeEventListener, with no SensorManager
 * involved, and counts how often it reports a shake. read takes milliseconds and converts them to
 * the nanosecond timestamps the listener compares.
 */
package com.misalor.util;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeEventListenerTest {
	private final ShakeEventListener listener = new ShakeEventListener();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private int shakes;

	@Before
	public void setUp() {
		listener.setOnShakeListener(() -> shakes++);
	}

	private void read(long millis, float x, float y, float z) {
		listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(millis * 1000000L).setValues(new float[] { x, y, z }).build());
	}

	@Test
	public void stillOrGentleMovesAreNoShake() {
		for (int i = 0; i < 20; i++) {
			// Gravity alone is 0 off; (3, 4, 12) has a magnitude of 13, about 3.2 off, which is
			// below the threshold of 8.
			read(i * 50, 0, 0, 9.81f);
			read(i * 50 + 25, 3, 4, 12);
		}
		assertEquals(0, shakes);
	}

	@Test
	public void joltsMakeAShakeOnlyWhenCloseTogether() {
		read(0, 25, 0, 9.81f);
		// Jolts at 0, 600 and 1200 ms: the third comes more than 1 s after the first, so counting
		// restarts at it.
		read(600, -25, 0, 9.81f);
		read(1200, 25, 0, 9.81f);
		assertEquals(0, shakes);

		// Jolts at 1400 and 1500 ms complete three jolts within 300 ms of the restart at 1200 ms.
		read(1400, -25, 0, 9.81f);
		read(1500, 25, 0, 9.81f);
		assertEquals(1, shakes);
	}
}
