/*
 * Turns accelerometer readings into shake events. Each reading's magnitude is compared with
 * standard gravity, and a reading far enough from it counts as a jolt. The third jolt within one
 * second of the first fires the listener and resets the count. The count and the time of the first
 * jolt persist between calls.
 */
package com.misalor.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and calls its OnShakeListener when the phone is shaken: a few
 * sharp jolts close together. A phone held still or moved gently reads near gravity alone.
 */
public class ShakeEventListener implements SensorEventListener {
	/** How far, in m/s², a reading must stray from gravity to count as a jolt */
	private static final float MIN_JOLT = 8f;
	/** How many jolts make a shake */
	private static final int JOLTS_PER_SHAKE = 3;
	/** How long, in nanoseconds, the jolts of one shake may take together */
	private static final long MAX_SHAKE_TIME = 1000000000L;

	private OnShakeListener mShakeListener;
	private int mJolts;
	private long mFirstJoltTime;

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Worked example: (25, 0, 9.81) has a magnitude of about 26.9, which is about 17.1 off
		// gravity and counts as a jolt; (3, 4, 12) has a magnitude of 13, only about 3.2 off, and
		// is ignored. Event timestamps are in nanoseconds.
		double jolt = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if (jolt < MIN_JOLT) {
			return;
		}

		// A jolt too long after the first one starts counting afresh
		if (mJolts == 0 || event.timestamp - mFirstJoltTime > MAX_SHAKE_TIME) {
			mJolts = 0;
			mFirstJoltTime = event.timestamp;
		}
		// Worked example: with jolts at 0 s, 0.6 s and 1.2 s, the third comes 1.2 s after the
		// first, so counting restarts at it and no shake fires.
		if (++mJolts == JOLTS_PER_SHAKE) {
			mJolts = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	/**
	 * Accuracy changes are ignored; only each event's values matter.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
