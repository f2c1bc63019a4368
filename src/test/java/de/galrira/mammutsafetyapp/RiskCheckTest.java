/*
 * Drives the risk check steps inside MainActivity. It checks that each step's slider keeps its
 * choice across forward, sideways and back navigation, and that the result screen colours its ring
 * and text by the stored level, exposure and measured tilt. JUnit makes a new instance per test,
 * so each test gets a fresh activity from the field initializer. next, back and visitAndBack all
 * end in shownAfterIdle, which idles the main looper and then asserts which fragment class is
 * shown. The result test writes level and exposure straight into default shared preferences, feeds
 * tilts through SlopeFinderTest.Phone and gathers ring colours in ringColours.
 */
package de.galrira.mammutsafetyapp;

import static de.galrira.mammutsafetyapp.SlopeFinderTest.resId;
import static de.galrira.mammutsafetyapp.SlopeFinderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import de.galrira.mammutsafetyapp.helper.style.StepBar;
import de.galrira.mammutsafetyapp.mainscreens.altimeter.AltimeterFragment;
import de.galrira.mammutsafetyapp.mainscreens.bulletins.BulletinsFragment;
import de.galrira.mammutsafetyapp.mainscreens.compass.CompassFragment;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentAvalanches;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentExposition;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentIntro;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentResult;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentSlope;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.overlay.WarningOverlayActivity;

@RunWith(RobolectricTestRunner.class)
public class RiskCheckTest {

    /**
     * Started anew for each test method, because JUnit builds a new instance per test.
     */
    private final MainActivity activity = AppTestSupport.startApp();
    /**
     * Filled by assertResult; as a set, a colour seen twice counts once.
     */
    private final Set<Integer> ringColours = new HashSet<>();

    @Test
    public void stepsKeepTheirChoicesTheirButtonsLeadOnAndBackWalksBackwards() {
        AppTestSupport.open(activity, MainMenuModel.TAG_RISKCHECK, 0);
        // The first forward open of the risk check starts the warning; reading it here also
        // removes it from the queue before the steps are driven.
        assertEquals(WarningOverlayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // From the intro, continue leads to the first step.
        View step = next(RiskCheckFragmentAvalanches.class);

        // Pressed and released within the first tenth of the width, the bar stays at position 0
        // with the scrubber under the left label.
        drag(step, 0.1f, 0.1f);
        assertOn(step, 0, R.id.seekbar_left);
        // A tap on the second quarter, dragged to the right end: the highest of four levels.
        drag(step, 0.3f, 0.99f);
        assertOn(step, 3, R.id.seekbar_right);
        // The forecast button must start a browser view of the URL kept in resources.
        step.findViewById(R.id.riskcheck_avalanches_btn_forecast).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.riskcheck_avalanches_btn_forecast_url), browser.getDataString());
        // A visit to bulletins and back keeps the choice. Back then reaches the intro, and
        // continue reopens the step still at position 3.
        visitAndBack(step, R.id.riskcheck_avalanches_btn_bulletins, BulletinsFragment.class);
        back(RiskCheckFragmentIntro.class);
        step = next(RiskCheckFragmentAvalanches.class);
        assertOn(step, 3, R.id.seekbar_right);

        step = next(RiskCheckFragmentExposition.class);
        drag(step, 0.1f, 0.6f);
        assertOn(step, 1, R.id.seekbar_right);
        // step is reassigned because visitAndBack returns the view shown after back, which may be
        // a new view of the step.
        step = visitAndBack(step, R.id.riskcheck_exposition_btn_compass, CompassFragment.class);
        step = visitAndBack(step, R.id.riskcheck_exposition_btn_altimeter, AltimeterFragment.class);
        // A press and release at 0.4 of the width without moving puts the bar back at position 0.
        drag(step, 0.4f, 0.4f);
        assertOn(step, 0, R.id.seekbar_left);
        next(RiskCheckFragmentSlope.class);
        next(RiskCheckFragmentResult.class);

        // Back from the result walks the steps in reverse, each still showing the choice made on
        // the way forward.
        back(RiskCheckFragmentSlope.class);
        assertOn(back(RiskCheckFragmentExposition.class), 0, R.id.seekbar_left);
        assertOn(back(RiskCheckFragmentAvalanches.class), 3, R.id.seekbar_right);
        back(RiskCheckFragmentIntro.class);
    }

    /**
     * Native graphics give the ring drawable a bitmap with real pixels, which ringColour reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resultShowsRingTextAndColourOfKeptLevelAndExposureAtMeasuredAngle() {
        SlopeFinderTest.Phone phone = new SlopeFinderTest.Phone(activity);
        // Stored with commit before the screen opens, so the result screen, sub screen 4, starts
        // from level 1 and exposure 1.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(RiskCheckFragmentAvalanches.PREF_KEY_LEVEL_OF_RISK, 1)
                .putInt(RiskCheckFragmentExposition.PREF_KEY_EXPOSURE, 1).commit();
        View root = AppTestSupport.open(activity, MainMenuModel.TAG_RISKCHECK, 4).getView();

        // Level 2 on an unfavourable slope: green up to 30 degrees, yellow to 36, orange to 39, red over.
        phone.upright(25);
        assertResult(root, "25°", R.drawable.risk_fix_00, R.string.riskcheck_result_label_minor, R.color.mammut_indicator_green);
        phone.upright(32);
        assertResult(root, "32°", R.drawable.risk_fix_01, R.string.riskcheck_result_label_caution, R.color.mammut_indicator_yellow);
        phone.upright(37);
        assertResult(root, "37°", R.drawable.risk_fix_02, R.string.riskcheck_result_label_high, R.color.mammut_indicator_red);
        phone.upright(40);
        assertResult(root, "40°", R.drawable.risk_fix_03, R.string.riskcheck_result_label_high, R.color.mammut_indicator_red);
        // Each risk has a ring of its own colour.
        assertEquals(4, ringColours.size());
    }

    private void assertResult(View root, String degrees, int ring, int label, int colour) {
        TextView degreesText = (TextView) root.findViewById(R.id.slopefinder_degrees);
        assertEquals(degrees, degreesText.getText().toString());
        // Resources.getColor turns the colour resource into an ARGB int, the same form
        // getCurrentTextColor returns.
        assertEquals(activity.getResources().getColor(colour), degreesText.getCurrentTextColor());
        ImageView ringView = (ImageView) root.findViewById(R.id.slopefinder_scale_ring);
        // Rising tilt steps through risk_fix_00 to risk_fix_03, as the four calls above expect.
        assertEquals(ring, resId(ringView));
        assertEquals(activity.getString(label), text(root, R.id.slopefinder_risk));
        // The orange ring goes with the red text; the others are drawn in their text's colour.
        int ringColour = ringColour(((BitmapDrawable) ringView.getDrawable()).getBitmap());
        // Only the orange ring is excused from matching the text colour, but its colour is still
        // added to the set.
        if (ring != R.drawable.risk_fix_02) {
            assertEquals(degreesText.getCurrentTextColor(), ringColour);
        }
        ringColours.add(ringColour);
    }

    /** The first opaque pixel along the ring's middle row. */
    private static int ringColour(Bitmap ring) {
        int x = 0;
        // Walks right along the middle row to the first fully opaque pixel; in a row with none, x
        // runs past the width and getPixel throws.
        while (Color.alpha(ring.getPixel(x, ring.getHeight() / 2)) < 255) {
            x++;
        }
        return ring.getPixel(x, ring.getHeight() / 2);
    }

    private View next(Class<?> expected) {
        // Clicks the continue button of whichever fragment is shown, then expects the given step
        // class.
        AppTestSupport.shown(activity).getView().findViewById(R.id.button_continue).performClick();
        return shownAfterIdle(expected);
    }

    private View back(Class<?> expected) {
        activity.onBackPressed();
        return shownAfterIdle(expected);
    }

    private View visitAndBack(View step, int button, Class<?> expected) {
        // Remembers the current step's class so that back can be asserted to return to it.
        Class<?> stepClass = AppTestSupport.shown(activity).getClass();
        step.findViewById(button).performClick();
        shownAfterIdle(expected);
        return back(stepClass);
    }

    private View shownAfterIdle(Class<?> expected) {
        // Idles first so that fragment transactions posted by the click or by back have run before
        // the shown fragment is read.
        AppTestSupport.idle();
        assertEquals(expected, AppTestSupport.shown(activity).getClass());
        return AppTestSupport.shown(activity).getView();
    }

    private static void drag(View step, float from, float to) {
        View wrapper = step.findViewById(R.id.seekbar_wrapper);
        // Touches run along the vertical middle, and x is a fraction of the width; 0.3 of a 400 px
        // wrapper is x = 120.
        float y = wrapper.getHeight() / 2f;
        // All three events carry the same time, so the gesture takes no time at all.
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, wrapper.getWidth() * from, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, wrapper.getWidth() * to, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wrapper.getWidth() * to, y, 0));
        // Idling lets the work posted after the release run before positions are asserted.
        AppTestSupport.idle();
    }

    /** The bar holds the position and its scrubber stands centred under the label. */
    private static void assertOn(View step, int position, int label) {
        assertEquals(position, ((StepBar) step.findViewById(R.id.seekbar)).getProgress());
        // Compares horizontal screen centres and allows 2 px of difference for rounding of the
        // half widths.
        assertEquals(centre(step.findViewById(label)), centre(step.findViewById(R.id.scrubber)), 2);
    }

    private static int centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Integer division: a view 101 px wide at x 50 gives a centre of 50 + 50 = 100.
        return location[0] + view.getWidth() / 2;
    }
}
