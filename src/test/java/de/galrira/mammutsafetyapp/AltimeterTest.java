/*
 * Robolectric tests of the altimeter screen, opened through the app's drawer. They check where the
 * fixed mountain flags sit on the scale and that the metre/foot toggle changes labels and scale
 * images and survives a restart. They also check that the own-position flag goes from searching to
 * a GPS altitude scrolled to the middle, and what the GPS-off dialog does. GPS is simulated
 * through the shadow LocationManager, and each step that starts animations or location updates is
 * followed by settle(), so views reach their final state before the asserts.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import de.galrira.mammutsafetyapp.mainscreens.altimeter.Scale;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

@RunWith(RobolectricTestRunner.class)
public class AltimeterTest {

    private ShadowLocationManager gps;
    private MainActivity activity;

    @Before
    public void gpsOn() {
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Enabled before each test, so openAltimeter sees GPS on; the GPS-off test switches it off
        // again before opening.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private View openAltimeter() {
        // Each call starts the app anew, which the unit test uses to check what is kept across a
        // restart.
        activity = AppTestSupport.startApp();
        View root = AppTestSupport.open(activity, MainMenuModel.TAG_ALTIMETER, 0).getView();
        settle();
        return root;
    }

    /** Lets the flags fade in and the scroll animations end. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String label(View flag) {
        return ((TextView) flag.findViewById(R.id.label)).getText().toString();
    }

    /** The altitude's line, in pixels from the top of the scale. */
    private static int line(Scale scale, int metres) {
        // Scale counts metres upward from its bottom edge, so the line is the total height minus
        // the metre offset; e.g. on a 1000 px scale, an altitude 300 px above the bottom lies 700
        // px from the top.
        return scale.getHeightInPixel() - scale.getMeterInPixel(metres);
    }

    /** Where the flag's stick marks its altitude: its lower edge on an "up" flag, else its upper. */
    private static int mark(View flag, boolean up) {
        View stick = flag.findViewById(R.id.stick);
        // Flags are placed in their RelativeLayout by top margin, so the margin plus the stick's
        // offset inside the flag gives the flag's position on the scale.
        int top = ((RelativeLayout.LayoutParams) flag.getLayoutParams()).topMargin;
        return top + (up ? stick.getBottom() : stick.getTop());
    }

    private void gpsReports(int metres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setAltitude(metres);
        location.setTime(System.currentTimeMillis());
        gps.simulateLocation(location);
        settle();
    }

    @Test
    public void scaleShowsTheFixedFlagsAtTheirAltitudes() {
        View root = openAltimeter();
        Scale scale = (Scale) root.findViewById(R.id.scale);
        // Flags are placed by the pixels Scale counts, so the drawn scale must be that high.
        assertEquals(scale.getHeightInPixel(), scale.getHeight());

        RelativeLayout flags = (RelativeLayout) root.findViewById(R.id.flag_container);
        View montBlanc = flags.getChildAt(0);
        View matterhorn = flags.getChildAt(1);
        // The no-break space keeps the number and its unit together on one line.
        assertEquals(activity.getString(R.string.altimeter_flag_mont_blanc) + " 4808\u00A0m", label(montBlanc));
        assertEquals(line(scale, 4808), mark(montBlanc, true));
        assertEquals(activity.getString(R.string.altimeter_flag_matterhorn) + " 4478\u00A0m", label(matterhorn));
        assertEquals(line(scale, 4478), mark(matterhorn, false));
        // Alpha 1 shows the fade-in has finished within settle().
        assertEquals(1f, montBlanc.getAlpha(), 0f);
    }

    @Test
    public void unitToggleSwitchesScaleAndFlagsAndIsKeptAfterRestart() {
        View root = openAltimeter();
        // The own flag needs an altitude before it can be converted: 1000 m shows as 3281 ft,
        // which is 1000 / 0.3048 rounded.
        gpsReports(1000);
        ((ToggleButton) root.findViewById(R.id.altimeter_unit)).performClick();

        assertEquals(" 3281\u00A0ft", label(root.findViewById(R.id.flag_own)));
        assertEquals(R.drawable.am_skala_ft_01, shadowOf(
                ((ImageView) root.findViewById(R.id.scale_01)).getDrawable()).getCreatedFromResId());

        // Opening again starts a new app, so a checked toggle and a foot label show that the unit
        // choice outlives the activity.
        root = openAltimeter();
        assertTrue(((ToggleButton) root.findViewById(R.id.altimeter_unit)).isChecked());
        // The fourth child of the flag container is expected to be the Zugspitze flag.
        View zugspitze = ((RelativeLayout) root.findViewById(R.id.flag_container)).getChildAt(3);
        assertEquals(activity.getString(R.string.altimeter_flag_zugspitze) + " 9718\u00A0ft", label(zugspitze));
    }

    @Test
    public void ownFlagSearchesThenShowsTheGpsAltitudeInTheMiddle() {
        View root = openAltimeter();
        View own = root.findViewById(R.id.flag_own);
        // Starting the GNSS status without any fix puts the own flag into its searching state.
        gps.simulateGnssStatusStarted();
        settle();
        assertEquals(View.VISIBLE, own.getVisibility());
        assertEquals(activity.getString(R.string.search_for_position), label(own));
        assertEquals(View.VISIBLE, own.findViewById(R.id.progress).getVisibility());

        gpsReports(5000);
        assertEquals(" 5000\u00A0m", label(own));
        assertEquals(View.GONE, own.findViewById(R.id.progress).getVisibility());
        Scale scale = (Scale) root.findViewById(R.id.scale);
        assertEquals(line(scale, 5000), mark(own, true));
        // The scroll view centres the own altitude: its line minus half the fragment view's
        // height, e.g. a line at 3000 px on an 800 px high view gives scrollY 2600.
        assertEquals(line(scale, 5000) - root.getHeight() / 2, root.findViewById(R.id.scrollview).getScrollY());
    }

    @Test
    public void gpsOffDialogOkOpensSettingsAndCancelShowsNoGpsText() {
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openAltimeter();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.enable_gps_in_settings), shadowOf(dialog).getMessage().toString());
        // One frame, the alert's own: the window draws none, and the message runs across it.
        View window = dialog.getWindow().getDecorView();
        assertEquals(PixelFormat.TRANSPARENT, window.getBackground().getOpacity());
        assertTrue(dialog.findViewById(android.R.id.message).getWidth() > window.getWidth() * 0.8);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button must launch the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Reopening the altimeter while GPS is still off shows the dialog again, this time to test
        // the cancel path.
        AppTestSupport.open(activity, MainMenuModel.TAG_ALTIMETER, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // After cancelling, the own flag is hidden and the no-GPS text takes its place.
        assertEquals(View.GONE, activity.findViewById(R.id.flag_own).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.altimeter_no_gps).getVisibility());
    }
}
