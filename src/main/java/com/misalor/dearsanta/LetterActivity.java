/*
 * Shows a letter screen whose text box starts with the "GREETING" value from the default shared
 * preferences. Save writes the box's text back under that key and closes the screen, while Cancel
 * closes it without writing. onCreate sets every field that onClick reads, so it must run first.
 */
package com.misalor.dearsanta;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class LetterActivity extends Activity implements View.OnClickListener
{
	ImageButton saveButton, cancelButton;
	ImageView dearSanta;
	EditText greetingText;
	SharedPreferences app_preferences;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.letter);
		
		((ImageView) findViewById(R.id.dearSanta)).setImageResource(R.drawable.dear_santa);
		
		// Kept in a field because onClick reuses the same preferences to store the edited
		// greeting.
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		greetingText = (EditText) findViewById(R.id.greetingText);
		// The empty default means that before any save the box is filled with an empty string.
		String greetingMessage = app_preferences.getString("GREETING", "");
		if (!greetingText.equals("")){
			greetingText.setText(greetingMessage);
		}
		
		saveButton = (ImageButton) findViewById(R.id.save);
		saveButton.setImageResource(R.drawable.save_button);
		cancelButton = (ImageButton) findViewById(R.id.cancel);
		cancelButton.setImageResource(R.drawable.cancel_button);
		
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
	}

	public void onClick(View view) {
		// The text is read on every click, but only the Save branch uses it.
		String greeting = greetingText.getText().toString();
		
		if (view.equals(saveButton)) {
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("GREETING", greeting);
				// commit writes synchronously, so the greeting is stored before finish closes the
				// screen.
				editor.commit();
				finish();
		} else if (view.equals(cancelButton)) {
			finish();
		}
	}
	
}
