package de.galrira.mammutsafetyapp.overlay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.dynamicview.DynamicView;

/**
 * Shows a Info-Overlay on top of given layout
 * 
 * Expects te arguments:
 * 
 * - LAYOUT_ID: to display within a DynamicView
 * 
 * - HEADLINE_ID: string resource of the headline
 * 
 * - BACKGROUND_ID: to show on the background
 * 
 */
public class InfoOverlayActivity extends Activity {

	public static final String EXTRA_OVERLAY_LAYOUT_ID = "overlay_layout_id";
	public static final String EXTRA_OVERLAY_HEADLINE_ID = "overlay_headline_id";
	public static final String EXTRA_BACKGROUND_ID = "overlay_background_id";
	private static final String TAG = "InfoOverlay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.activity_info_overlay);

		// Get arguments
		Bundle extras = getIntent().getExtras();
		// Without extras the screen keeps the bare layout, with no content, headline or
		// background.
		if (extras != null) {

			LinearLayout container = (LinearLayout) findViewById(R.id.overlay_container);

			// getInt yields 0 when the extra is absent.
			int layoutId = extras.getInt(EXTRA_OVERLAY_LAYOUT_ID);

			// Set Layout
			DynamicView dynamicView = new DynamicView(this, layoutId);
			// The headline is looked up inside the container, whose search includes the views just
			// added by the DynamicView.
			container.addView(dynamicView);

			int headlineId = extras.getInt(EXTRA_OVERLAY_HEADLINE_ID);

			// Set Headline
			TextView headlineView = (TextView) container.findViewById(R.id.overlay_headline);
			headlineView.setText(headlineId);

			int backgroundId = extras.getInt(EXTRA_BACKGROUND_ID);

			// Set Bakground
			container.getRootView().setBackgroundResource(backgroundId);

		} else {
			// Show empty
			setContentView(R.layout.activity_info_overlay);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.close, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including close, ends the activity.
		finish();
		return true;
	}

	/**
	 * Overriding this method to get the over all transition
	 */
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(). It uses no enter animation and slides this screen out upward.
		overridePendingTransition(0,R.anim.activity_push_up_out);
	}
}
