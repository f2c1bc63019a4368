/*
 * Subclasses call super.onCreate before setContentView, so the tracker and the teaser are set
 * before their own setup runs. Their setContentView then triggers onContentChanged, which makes
 * this activity the listener of the layout's show_again view. Each resume sends the screen name
 * from getTrackingName as a view hit. Closing finishes the activity, first storing the teaser as
 * forbidden when the user asked not to see it again.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.teaser.db.TeaserDbHelper;
import de.galrira.mammutsafetyapp.teaser.types.Teaser;
import de.galrira.mammutsafetyapp.tracking.Analytics;

/**
 * Base of the teaser screens: tracks the screen, holds the shown teaser (intent extra
 * EXTRA_TEASER) and handles the ShowAgainView (id show_again) of the screen's layout.
 */
public abstract class AbstractTeaserActivity extends Activity implements ShowAgainView.OnShowAgainViewListener {

    public static final String EXTRA_TEASER = "teaser";

    protected Tracker gaTracker;
    protected Teaser teaser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gaTracker = Analytics.getTracker(this);
        // Null if the starting intent carries no EXTRA_TEASER.
        teaser = (Teaser) getIntent().getSerializableExtra(EXTRA_TEASER);
    }

    /**
     * Called after each setContentView of a subclass; wires the layout's ShowAgainView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ShowAgainView showAgainView = (ShowAgainView) findViewById(R.id.show_again);
        // Layouts without a show_again view are allowed here.
        if (showAgainView != null) {
            showAgainView.setListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        gaTracker.setScreenName(getTrackingName());
        gaTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onCloseButtonPressed() {
        ShowAgainView showAgainView = (ShowAgainView) findViewById(R.id.show_again);
        // The teaser id is stored only when the box was ticked and a teaser was passed in; the
        // helper is closed right after the single write.
        if (showAgainView.dontShowAgain() && teaser != null) {
            TeaserDbHelper dbHelper = new TeaserDbHelper(this);
            dbHelper.setForbidden(teaser.getId());
            dbHelper.close();
        }
        finish();
    }

    public abstract String getTrackingName();
}
