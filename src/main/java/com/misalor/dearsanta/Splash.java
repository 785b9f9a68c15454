/*
 * Shows a splash screen and plays a sound when the ringer is in normal mode. It then waits 4000 ms
 * on a background task before choosing the next screen. On the first run, when
 * "PREF_FIRSTHOMESCREENRUN" is still 0, it plays a welcome sound, sets the flag to 1 and opens
 * ChristmasInformation. Later runs open HomeScreenActivity instead. Either screen is started for a
 * result under CHRISTMAS_INFO: RESULT_OK then opens HomeScreenActivity and closes the splash, and
 * any other result just closes it.
 */
package com.misalor.dearsanta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class Splash extends Activity {
	
	private static final String TAG = Splash.class.getSimpleName();
	SharedPreferences app_preferences;
	private static final int CHRISTMAS_INFO = 1;
	/**
	 * Set on the first onStart so that returning to the front does not start a second wait.
	 */
	private boolean waitStarted = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	      // Only normal ringer mode plays the sound; silent and vibrate modes only log.
	      switch( am.getRingerMode() ){
	        case AudioManager.RINGER_MODE_SILENT:
	            Log.i("MyApp","Silent mode");
	            break; 
	        case AudioManager.RINGER_MODE_VIBRATE:
	            Log.i("MyApp","Vibrate mode");
	            break; 
	        case AudioManager.RINGER_MODE_NORMAL:
	            Log.i("MyApp","Normal mode");
	            MediaPlayer mp1 = MediaPlayer.create(Splash.this, R.raw.splash_sound);
	            mp1.start();
	            // The player releases itself when playback ends, so no field keeps a reference to
	            // it.
	            mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }

                });
	            break;
	      }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The same 4000 ms is passed to both the wait and the shake animation.
		int duration = 4000;
		// The wait, and the screen it opens, run once per splash; coming back to the front
		// starts no second one.
		if (!waitStarted) {
			waitStarted = true;
			startWait(duration);
		}
		playShakeAnimation(duration);
		incrementStartupCounter();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void startWait(int duration) {
		// doInBackground runs off the UI thread, and onPostExecute runs back on it, where starting
		// an activity is allowed.
		new AsyncTask<Integer, Void, Void>() { 
            protected Void doInBackground(Integer... arg0) {
                try {
                	// Wait for the given duration before moving on
                	long t = System.currentTimeMillis();
                	// Spins until the given milliseconds have passed since t, for example 4000 ms
                	// after start, keeping the worker thread busy the whole time.
                	while(System.currentTimeMillis()-t<arg0[0]) {}
                    Log.d(TAG, "Stop VibrationManager");
                }
                catch(Throwable tr) {}
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
            	checkChristmasInformation();
            }
        }.execute(duration);
	}
	
	private void playShakeAnimation(int duration) {
	}
	
	private void incrementStartupCounter() {
	}
	
	private void checkChristmasInformation() {
		//Check whether to display the information screen first time 
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		Intent xmasIntent;
		// A missing key reads as 0, so a fresh install counts as a first run; once 1 is written
		// below, later runs take the else branch.
		if(app_preferences.getInt("PREF_FIRSTHOMESCREENRUN",0)==0) {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		      switch( am.getRingerMode() ){
		        case AudioManager.RINGER_MODE_SILENT:
		            Log.i("MyApp","Silent mode");
		            break; 
		        case AudioManager.RINGER_MODE_VIBRATE:
		            Log.i("MyApp","Vibrate mode");
		            break; 
		        case AudioManager.RINGER_MODE_NORMAL:
		            Log.i("MyApp","Normal mode");
		            MediaPlayer mp1 = MediaPlayer.create(Splash.this, R.raw.santa_welcome);
		            mp1.start();
		            mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                    @Override
	                    public void onCompletion(MediaPlayer mp) {
	                        mp.release();
	                    }

	                });
		        
		            break;
		      }
			xmasIntent = new Intent(this, com.misalor.dearsanta.ChristmasInformation.class);
			editor.putInt("PREF_FIRSTHOMESCREENRUN",1);
			// The flag is committed before the information screen starts, so it stays set even if
			// that screen is left early.
			editor.commit();
		} else {
		//Go directly to the home screen
			xmasIntent = new Intent(this, com.misalor.dearsanta.HomeScreenActivity.class);
		}
		
		 // Both targets share one request code, so onActivityResult handles them the same way.
		 startActivityForResult(xmasIntent, CHRISTMAS_INFO);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode) {
			case CHRISTMAS_INFO:
				if(resultCode==Activity.RESULT_OK) {
					Log.i(TAG, "Switching off system fibration");
					finishSplash();
				}
				else {
					// Any result other than RESULT_OK, such as a cancel from the back key, closes
					// the splash without opening another screen.
					finish();   
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void finishSplash() {
		Log.d(TAG, "Start Application");   
		startActivity(new Intent(this, com.misalor.dearsanta.HomeScreenActivity.class));
	    // Finishing removes the splash from the back stack, so pressing back on the home screen
	    // does not return here.
	    finish();
	}
}
