/*
 * Holds the headline string, layout and background resource ids of an info overlay. It packs them
 * into an Intent for InfoOverlayActivity under the extra keys that activity reads in onCreate.
 */
package de.galrira.mammutsafetyapp.overlay;

import android.app.Activity;
import android.content.Intent;

public class InfoOverlayObject {

	private int headlineStringId;
	private int layoutId;
	private int backgroundId;

	public InfoOverlayObject(int headlineStringId, int layoutId, int backgroundId) {
		this.headlineStringId = headlineStringId;
		this.layoutId = layoutId;
		this.backgroundId = backgroundId;
	}

	/**
	 * Each call builds a fresh Intent addressed from the given activity, with no flags set.
	 */
	public Intent getIntent(Activity currentActivity) {
		// Create new intent for this overlay that will be passed to the
		// InfoOverlayActivity
		Intent intent = new Intent(currentActivity, InfoOverlayActivity.class);
		intent.putExtra(InfoOverlayActivity.EXTRA_OVERLAY_LAYOUT_ID, layoutId);
		intent.putExtra(InfoOverlayActivity.EXTRA_OVERLAY_HEADLINE_ID, headlineStringId);
		intent.putExtra(InfoOverlayActivity.EXTRA_BACKGROUND_ID, backgroundId);
		return intent;
	}
}
