/*
 * Prompts the user to rate the app on every fourth launch, keeping a launch counter and a
 * permanent opt-out flag in a private preferences store. app_launched runs on each launch,
 * increments the stored counter, and on reaching four shows the dialog and resets the counter to
 * zero. The rate and decline buttons set the opt-out flag, which ends all counting; the later
 * button only dismisses.
 */
package com.misalor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.misalor.dearsanta.R;

public class AppRater extends AlertDialog {
	private final static String PREFS_NAME = "apprater";
	private final static String DONT_SHOW_AGAIN = "dontshowagain";
	/**
	 * Launches counted since the last prompt; the stored value stays between 0 and 3.
	 */
	private final static String OPEN_UNTIL_NEXT_SHOW = "openuntilnextshow";
	protected AppRater(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.app_rater);
	    final Button rateButton = (Button) findViewById(R.id.rate_button);
	    final Button laterButton = (Button) findViewById(R.id.rate_later_button);
	    final Button notButton = (Button) findViewById(R.id.rate_not_button);

	    View.OnClickListener listener = new View.OnClickListener() {
	        public void onClick(View v) {
	            // Rate and decline both stop prompting for good; later just dismisses, so the
	            // counter keeps running.
	            if ( v == rateButton || v == notButton ) {
	                Context mContext = getContext();
	                if(v == rateButton)
	                	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mContext.getApplicationInfo().packageName)));
	                SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = prefs.edit();
	                edit.putBoolean(DONT_SHOW_AGAIN, true);
	                edit.commit();
	            }
	            dismiss();
	        }
	    };

	    rateButton.setOnClickListener(listener);
	    laterButton.setOnClickListener(listener);
	    notButton.setOnClickListener(listener);
	}
	public static void app_launched(Context mContext) {
	    SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    // After opting out, the counter is never read or written again.
	    if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) { return ; }
	    
	    int showUntilNextShow = prefs.getInt(OPEN_UNTIL_NEXT_SHOW, 0);
	    // Example: a stored 3 becomes 4, so the dialog shows and 0 is saved; a stored 0 becomes 1
	    // and is saved without a prompt.
	    if(++showUntilNextShow == 4)
	    {
	    	showRateDialog(mContext);
	    	showUntilNextShow = 0;
	    }
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt(OPEN_UNTIL_NEXT_SHOW, showUntilNextShow);
	    // Apply the edits!
	    editor.commit();

	}
	private static void showRateDialog(final Context mContext) {
	    AppRater dialog = new AppRater(mContext);
	    dialog.show();
	}
}
