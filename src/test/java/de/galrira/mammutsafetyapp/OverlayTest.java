/*
 * Checks the app's info and warning overlays under Robolectric. It drives MainActivity through
 * AppTestSupport and catches each screen it starts from the shadow activity's queue of started
 * intents. The info test walks a table of screens, opens each one and asks the activity for its
 * options menu. It then selects the info item and builds the InfoOverlayActivity from the intent
 * that follows, comparing its headline, body and background with resources named after the screen.
 * The warning test relies on warningIntent draining that queue: each call empties it, so a later
 * call sees only what was started since.
 */
package de.galrira.mammutsafetyapp;

import static de.galrira.mammutsafetyapp.navigation.MainMenuModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import de.galrira.mammutsafetyapp.overlay.InfoOverlayActivity;
import de.galrira.mammutsafetyapp.overlay.WarningOverlayActivity;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Casts the found view to TextView, so the id must name a text view in the activity's current
     * layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity) {
        // Reads which drawable resource the window's decor background was created from, so
        // overlays are compared by resource id rather than by pixels.
        return shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId();
    }

    /** The warning started since the last call (other started screens are passed over), or null. */
    private static Intent warningIntent(Activity activity) {
        Intent warning = null;
        // getNextStartedActivity removes each intent it returns, so this loop leaves the queue
        // empty and keeps only the last warning it met.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent().getClassName().equals(WarningOverlayActivity.class.getName())) warning = i;
        }
        return warning;
    }

    /** Shows the started warning after checking its text and background. */
    private static WarningOverlayActivity warning(Activity activity, int text, int background) {
        // Fails at once when no warning was started since the last drain; otherwise the intent is
        // run through create, start and resume so its views can be read.
        Intent intent = warningIntent(activity);
        assertNotNull(intent);
        WarningOverlayActivity warning = Robolectric.buildActivity(WarningOverlayActivity.class, intent).setup().get();
        assertEquals(activity.getString(text), text(warning, R.id.warning_overlay_text));
        assertEquals(background, background(warning));
        return warning;
    }

    @Test
    public void infoItemOpensTheScreensOverlayAndCloseReturns() {
        // Screen, sub screen, name of its strings (NAME_overlay_headline, info_NAME_text), overlay background.
        int risk = R.drawable.bg_riskcheck_stufen_neigungs_layer;
        // Each row holds the menu tag, the sub screen index passed to open, the stem of the string
        // names and the expected background. The riskcheck rows use sub screens 1 to 4, and the
        // slope finder shares the riskcheck background.
        Object[][] screens = {
                {TAG_SOS, 0, "sos", R.drawable.bg_sos_layer},
                {TAG_BULLETINS, 0, "bulletins", R.drawable.bg_bulletins_layer},
                {TAG_RISKCHECK, 1, "riskcheck_avalanches", risk},
                {TAG_RISKCHECK, 2, "riskcheck_exposition", risk},
                {TAG_RISKCHECK, 3, "riskcheck_slope", risk},
                {TAG_RISKCHECK, 4, "riskcheck_result", risk},
                {TAG_SLOPEFINDER, 0, "slopefinder", risk},
                {TAG_COMPASS, 0, "compass", R.drawable.bg_kompass_layer},
                {TAG_ALTIMETER, 0, "altimeter", R.drawable.bg_hoehenmesser_layer}};
        MainActivity activity = AppTestSupport.startApp();
        for (Object[] screen : screens) {
            AppTestSupport.open(activity, (String) screen[0], (Integer) screen[1]);
            // Discards any warning a first forward open started, so the next started activity read
            // below is the info overlay.
            warningIntent(activity);
            // The action bar's items, as the window asks the activity and its screen for them.
            Menu actionBar = new RoboMenu(activity);
            // Fills the RoboMenu as the window would for the options panel, so both the activity
            // and the shown screen can add their items.
            activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, actionBar);
            MenuItem info = actionBar.findItem(R.id.action_info_overlay);
            // The failure message names the screen whose menu lacks the info item.
            assertNotNull(screen[2].toString(), info);
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, info);

            // The info item must start the overlay as the first activity after the drained queue.
            InfoOverlayActivity overlay = Robolectric.buildActivity(InfoOverlayActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // Strings are resolved by name; for the row "sos" this expects sos_overlay_headline
            // here and info_sos_text below.
            assertEquals(string(activity, screen[2] + "_overlay_headline"), text(overlay, R.id.overlay_headline));
            // The body text is taken as the second child of the container's second child, so a
            // change to that nesting breaks this lookup.
            ViewGroup content = (ViewGroup) ((ViewGroup) overlay.findViewById(R.id.overlay_container)).getChildAt(1);
            assertEquals(string(activity, "info_" + screen[2] + "_text"), ((TextView) content.getChildAt(1)).getText().toString());
            assertEquals(screen[3], background(overlay));

            // The close menu item must finish the overlay; the loop then opens the next screen in
            // the same activity.
            shadowOf(overlay).clickMenuItem(R.id.action_close);
            assertTrue(overlay.isFinishing());
        }
    }

    private static String string(Activity activity, String name) {
        // An unknown name gives identifier 0, and getString then throws, so a missing string fails
        // this test.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    @Test
    public void firstForwardOpenWarnsUntilNotAgainIsTicked() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, TAG_COMPASS, 0);
        warning(activity, R.string.compass_warning, R.drawable.bg_kompass_layer);
        AppTestSupport.open(activity, TAG_SOS, 0);
        WarningOverlayActivity warning = warning(activity, R.string.sos_warning, R.drawable.bg_sos_layer);
        // The next button finishes the warning even with the box unticked.
        warning.findViewById(R.id.warning_overlay_next).performClick();
        assertTrue(warning.isFinishing());
        // Going back to SOS is no forward open.
        AppTestSupport.open(activity, TAG_HOME, 0);
        // Back from home returns to SOS, which must start no warning.
        activity.onBackPressed();
        AppTestSupport.idle();
        assertNull(warningIntent(activity));

        // Unticked, it comes back; ticked, it does not, even after a restart.
        AppTestSupport.open(activity, TAG_HOME, 0);
        AppTestSupport.open(activity, TAG_SOS, 0);
        warning = warning(activity, R.string.sos_warning, R.drawable.bg_sos_layer);
        ((CheckBox) warning.findViewById(R.id.warning_overlay_not_again)).performClick();
        warning.findViewById(R.id.warning_overlay_next).performClick();
        activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, TAG_SOS, 0);
        assertNull(warningIntent(activity));
        // Its button still shows it, with the box ticked.
        activity.findViewById(R.id.sos_btn_warning).performClick();
        warning = warning(activity, R.string.sos_warning, R.drawable.bg_sos_layer);
        assertTrue(((CheckBox) warning.findViewById(R.id.warning_overlay_not_again)).isChecked());

        // The risk check intro, sub screen 0, warns on its first open, and its button_warning
        // starts the same warning again.
        AppTestSupport.open(activity, TAG_RISKCHECK, 0);
        int risk = R.drawable.bg_riskcheck_stufen_neigungs_layer;
        warning(activity, R.string.riskcheck_warning, risk);
        activity.findViewById(R.id.button_warning).performClick();
        warning(activity, R.string.riskcheck_warning, risk);
    }
}
