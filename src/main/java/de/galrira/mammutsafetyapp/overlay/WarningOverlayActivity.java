package de.galrira.mammutsafetyapp.overlay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;

/**
 * Shows a Warning-Overlay on top of given layout
 * 
 * Expects te arguments:
 * 
 * - TEXT: to display within the TextView
 * 
 * - NOT_AGAIN_KEY: to store whether future warnings can be shown
 * 
 * - BACKGROUND_ID: to show on the background
 * 
 */
public class WarningOverlayActivity extends Activity {

	private static final String TAG = "WarningOverlayActivity";

	public static final String EXTRA_OVERLAY_WARNING_TEXT = "overlay_warning_text";
	public static final String EXTRA_NOT_AGAIN_PREF_KEY = "overlay_not_again";
	public static final String EXTRA_BACKGROUND_ID = "overlay_background_id";
	
	private String notAgainPreferencesKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Setting language according to last selection
		ResourceManager rm = new ResourceManager(this);
		// Runs before setContentView so the inflated strings use the chosen language.
		rm.changeToLastSelectedLanguage();

		// Set content view
		setContentView(R.layout.activity_warning_overlay);

		// Get arguments
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
						
			// Text to display
			String text = extras.getString(EXTRA_OVERLAY_WARNING_TEXT);
			
			// Set text view
			TextView textView = (TextView) findViewById(R.id.warning_overlay_text);
			// Text from the extras. If the extra is absent this is null and the view shows
			// nothing.
			textView.setText(text);
			

			// Pref key for the [] Nicht mehr anzeigen
			notAgainPreferencesKey = extras.getString(EXTRA_NOT_AGAIN_PREF_KEY);
			
			// Display background
			int backgroundResId = extras.getInt(EXTRA_BACKGROUND_ID);
			// Background is set on the root view so it lies behind the whole screen.
			textView.getRootView().setBackgroundResource(backgroundResId);
		}
		
		// Set button listener (just close)
		Button button = (Button) findViewById(R.id.warning_overlay_next);
		// The button only closes. The checkbox state is saved on each toggle, not here.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Restore and store the state of the [] Not again checkbox
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to false, so the box is unchecked until the user has once checked it for this
		// key. Without extras the key stays null.
		boolean notAgain = preferences.getBoolean(notAgainPreferencesKey, false);
		
		CheckBox notAgainTextView = (CheckBox) findViewById(R.id.warning_overlay_not_again);
		notAgainTextView.setChecked(notAgain);
		
		notAgainTextView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = preferences.edit();
				// Stored under the same key and in the same default preferences that
				// WarningScreenObject.doShowAgain reads. apply writes asynchronously.
				editor.putBoolean(notAgainPreferencesKey, isChecked);
				editor.apply();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.close, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
	
	/**
	 * Overriding this method to get the over all transition
	 */
	@Override
	public void finish() {
		super.finish();
		// Same exit transition as InfoOverlayActivity: no enter animation, this screen slides out
		// upward.
		overridePendingTransition(0,R.anim.activity_push_up_out);
	}

}
