/*
 * Shows the santa layout and waits for the Continue button, which sets RESULT_OK and closes the
 * screen so that the activity that started it can read that result.
 */
package com.misalor.dearsanta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The information screen shown on the first run. Continue answers Splash with RESULT_OK; the back
 * key leaves the result canceled, and Splash then closes.
 */
public class ChristmasInformation extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.santa);

		findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is set before finish() so that it is the one handed back to the
				// caller.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
