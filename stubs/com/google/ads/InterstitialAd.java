/*
 * Stand-in for the ad service's full-screen ad. There is no ad network here: loadAd only logs the
 * request (tag "InterstitialAd"), no ad ever arrives, and show() shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {
	private static final String TAG = "InterstitialAd";
	private final String adUnitId;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd " + adUnitId + ": no ad network, no ad arrives");
	}

	/**
	 * The listener is discarded, unlike the library, which keeps it for its callbacks.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
