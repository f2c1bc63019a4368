package de.galrira.mammutsafetyapp.overlay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.galrira.mammutsafetyapp.R;

/**
 * One warning screen: its text, background and the preference key that records "not again".
 */
public class WarningScreenObject {

	private final String preferencesKey;
	private String warningText;
	private int backgroundId;
	

	/**
	 * Creates a new warning screen with a given text and a preference key.
	 * 
	 * @param warningText text to show
	 * @param preferencesKey key to store in preferences whether this screen
	 *            should not be shown again
	 * @param backgroundId resource of the background image
	 */
	public WarningScreenObject(String warningText, String preferencesKey, int backgroundId) {
		this.warningText = warningText;
		this.preferencesKey = preferencesKey;
		this.backgroundId = backgroundId;
	}

	/**
	 * Each call builds a new intent with the extra keys WarningOverlayActivity reads.
	 */
	public Intent getIntent(Activity currentActivity) {
		// Create new intent for this warning screen that will be passed to the
		// warning overlay activity
		Intent intent = new Intent(currentActivity, WarningOverlayActivity.class);
		intent.putExtra(WarningOverlayActivity.EXTRA_OVERLAY_WARNING_TEXT, warningText);
		intent.putExtra(WarningOverlayActivity.EXTRA_NOT_AGAIN_PREF_KEY, preferencesKey);
		intent.putExtra(WarningOverlayActivity.EXTRA_BACKGROUND_ID, backgroundId);
		
		return intent;
	}


	/**
	 * Checks whether this warning should be shown to the user. Either if the
	 * user didn't check the [] Never show again checkbox or the app is
	 * configured to alwas show the warnings.
	 * 
	 * @param currentActivity the activity to get the preferences from
	 * @return <code>true</code> if the warning should be shown, else
	 *         <code>false</code>
	 */
	public boolean doShowAgain(Activity currentActivity) {

		// Get values to decide weather to display warning message
		boolean showWarningScreenAlways = currentActivity.getResources().getBoolean(R.dimen.show_warning_screen_always);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(currentActivity);
		// Defaults to false, so the warning shows until the box is checked. For example, box
		// checked and the resource flag false means it is not shown, while the flag set to true
		// shows it regardless.
		boolean showNotAgain = sp.getBoolean(preferencesKey, false);
		
		// Only when not showNotAgain OR always show
		return !showNotAgain || showWarningScreenAlways;
	}
}
