package de.galrira.mammutsafetyapp.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import de.galrira.mammutsafetyapp.tracking.Analytics;

public class NavigationHelper {

	/**
	 * Open the given url in the standard web-browser.
	 * 
	 * @param activity
	 *            current activity
	 * @param view
	 *            view which should trigger the browser
	 * @param url
	 *            the url which should be opened
	 */
	public static void linkToUrl(final Activity activity, View view, final String url) {
		// This replaces any click listener already set on the view.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NavigationHelper.linkToUrl(activity, url);
			}
		});
	}

	/**
	 * Open the given url in the standard web-browser.
	 * 
	 * @param activity
	 *            current activity
	 * @param view
	 *            view which should trigger the browser
	 * @param url
	 *            the url which should be opened
	 * @param trackingLabel
	 *            the label which should be used for tracking.
	 */
	public static void linkToUrlWithTracking(final Activity activity, View view, final String url, final String trackingLabel) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The press is tracked before the browser opens, even if opening then fails.
				Analytics.trackButtonPress(Analytics.getTracker(activity), trackingLabel);
				NavigationHelper.linkToUrl(activity, url);
			}
		});
	}

	/**
	 * Open the given url in the standard web-browser.
	 * 
	 * @param activity
	 *            current activity
	 * @param url
	 *            the url which should be opened
	 */
	public static void linkToUrl(final Activity activity, final String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Uri.parse does not validate. startActivity throws ActivityNotFoundException when no app
		// handles the intent, and nothing here catches it.
		activity.startActivity(browserIntent);
	}

	/**
	 * Presses the back button.
	 * 
	 * @param activity
	 *            current activity.
	 */
	public static void triggerBackPress(final Activity activity) {
		// A down and up pair forms one complete key press; back handling happens on the up event.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public static void installThroughPlayStore(Activity activity, String packageName) {

		// The market scheme only resolves when a store app is installed; otherwise the store's web
		// page opens.
		Uri marketUri = Uri.parse("market://details?id=" + packageName);
		Intent startPlayStoreIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		try {
			activity.startActivity(startPlayStoreIntent);
		} catch (ActivityNotFoundException e) {
			linkToUrl(activity, "https://play.google.com/store/apps/details?id=" + packageName);
		}
	}
}
