/*
 * Sends UI events to Google Analytics through one process-wide tracker built from the analytics
 * XML configuration.
 */
package de.galrira.mammutsafetyapp.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.galrira.mammutsafetyapp.R;

public class Analytics {

	private static Tracker tracker;
	
    public static Tracker getTracker(Context context) {
    	// The tracker is created on the first call only; later calls reuse it and ignore their
    	// context argument.
    	if(tracker == null) {
    		tracker = GoogleAnalytics.getInstance(context)
    			.newTracker(R.xml.analytics);
    	}
    	
    	return tracker;
    }
	
	/**
	 * Sends one event with category ui_action, action button_press and the given label.
	 */
	public static void trackButtonPress(Tracker tracker, String label) {
        tracker.send(new HitBuilders.EventBuilder()
        .setCategory("ui_action")
        .setAction("button_press")
        .setLabel(label)
        .build());
	}
}
