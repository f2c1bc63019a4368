/*
 * Robolectric tests of the app's navigation: the drawer's rows, the slide and fade when a screen
 * changes, the back order, the home circle's tap areas, its buttons and the risk check's sub
 * screens. Screens are opened through the drawer list, AppTestSupport.open, home buttons or touch
 * events on the circle, and read back with shown. Animations run on Robolectric's clock, so settle
 * runs two seconds of main-looper time before states are compared, and slide steps the drawer
 * frame by frame. actionBarBackground reads MainActivity's private field by reflection, so
 * renaming that field breaks these tests.
 */
package de.galrira.mammutsafetyapp;

import static de.galrira.mammutsafetyapp.AppTestSupport.idle;
import static de.galrira.mammutsafetyapp.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.mainscreens.altimeter.AltimeterFragment;
import de.galrira.mammutsafetyapp.mainscreens.bulletins.BulletinsFragment;
import de.galrira.mammutsafetyapp.mainscreens.compass.CompassFragment;
import de.galrira.mammutsafetyapp.mainscreens.home.HomeFragment;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentAvalanches;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentExposition;
import de.galrira.mammutsafetyapp.mainscreens.riskcheck.RiskCheckFragmentIntro;
import de.galrira.mammutsafetyapp.mainscreens.slopefinder.SlopeFinderFragment;
import de.galrira.mammutsafetyapp.mainscreens.sos.SosFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Two seconds are enough here for the slide, the fade and pending transactions to end.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ListView drawerList(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.navigation_drawer);
    }

    private static DrawerLayout drawer(MainActivity activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    private static ActionBarBackground actionBarBackground(MainActivity activity) {
        // The field name must match MainActivity's private field, or ReflectionHelpers fails.
        return ReflectionHelpers.getField(activity, "actionBarBackground");
    }

    /** the bar's alpha when shown: that of its colour */
    private static int shownAlpha(MainActivity activity) {
        // Fully shown means the alpha of the bar's colour resource, not 255.
        return Color.alpha(activity.getResources().getColor(R.color.mammut_white_transparent));
    }

    /** lets the drawer's slide run frame by frame */
    private static void slide(MainActivity activity) {
        // Sixty steps of 16 ms, about a second; each sleep moves the test clock, and computeScroll
        // advances the drawer's scroller by that step.
        for (int i = 0; i < 60; i++) {
            SystemClock.sleep(16);
            drawer(activity).computeScroll();
        }
        idle();
    }

    private static void tapCircle(MainActivity activity, double dx, double dy) {
        View circle = shown(activity).getView().findViewById(R.id.button_riskcheck_bg);
        // Half the measured width is the radius; dx and dy are in radii from the centre, so with
        // width 400 the tap (0.5, -0.5) lands at (300, 100), up and right.
        float half = circle.getMeasuredWidth() / 2f;
        float x = (float) (half + dx * half), y = (float) (half + dy * half);
        long t = SystemClock.uptimeMillis();
        // One downTime for both events and an up 50 ms later, read as a tap.
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        settle();
    }

    @Test
    public void drawerListsTheMenuInOrderWithIconsAndDisabledDividers() {
        MainActivity activity = AppTestSupport.startApp();
        ListView list = drawerList(activity);
        MainMenuModel model = new MainMenuModel();
        // The adapter's count includes the null entries the model uses as dividers.
        assertEquals(model.getItems().length, list.getAdapter().getCount());
        for (int i = 0; i < model.getItems().length; i++) {
            MainMenuModel.MenuItem item = model.getItemAt(i);
            // A row is enabled exactly when its model item is not null.
            assertEquals(item != null, list.getAdapter().isEnabled(i));
            // Passing null as convertView builds a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            if (item != null) {
                assertEquals(activity.getString(item.getLabelId()),
                        ((TextView) row.findViewById(R.id.label)).getText().toString());
                assertEquals(item.getIconId(), shadowOf(((ImageView) row.findViewById(R.id.icon))
                        .getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void choosingAnItemSlidesItInFadesItsBackgroundAndChecksIt() {
        MainActivity activity = AppTestSupport.startApp();
        ListView list = drawerList(activity);
        // At start home is checked, the bar is transparent and the title empty.
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(0f, actionBarBackground(activity).getAlpha(), 0);
        assertEquals("", activity.getActionBar().getTitle().toString());

        // Position 2 is SOS.
        shadowOf(list).performItemClick(2);
        MainNavigationFragment sos = shown(activity);
        assertTrue(sos instanceof SosFragment);
        // Right after the change the new screen is still off to the right and the new background
        // has an animation running.
        assertTrue(sos.getView().getTranslationX() > 0);
        assertNotNull(activity.findViewById(R.id.bg_new).getAnimation());
        settle();
        assertEquals(0f, sos.getView().getTranslationX(), 0);
        assertEquals("SOS", activity.getActionBar().getTitle().toString());
        assertEquals(2, list.getCheckedItemPosition());
        // After the slide the bar is fully shown and the item checked.
        assertEquals(shownAlpha(activity), actionBarBackground(activity).getAlpha());

        // the shown item again: a new screen, without slide
        shadowOf(list).performItemClick(2);
        MainNavigationFragment again = shown(activity);
        // A second pick of the shown item gives a new instance placed at once.
        assertNotEquals(sos, again);
        assertEquals(0f, again.getView().getTranslationX(), 0);
        settle();
        // Back from the repeated SOS goes home, not to the first SOS.
        back(activity);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void actionBarFadesInWithTheDrawerOnHome() {
        MainActivity activity = AppTestSupport.startApp();
        // The action bar's home item opens the drawer; with it open the bar shows and carries the
        // app name.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        slide(activity);
        assertTrue(drawer(activity).isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));
        assertEquals(shownAlpha(activity), actionBarBackground(activity).getAlpha());
        assertEquals(activity.getString(R.string.app_name), activity.getActionBar().getTitle().toString());

        drawer(activity).closeDrawers();
        slide(activity);
        // Closing the drawer on home fades the bar to 0 and empties the title.
        assertEquals(0, actionBarBackground(activity).getAlpha());
        assertEquals("", activity.getActionBar().getTitle().toString());

        // The menu key is handled and opens the drawer as well.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        slide(activity);
        assertTrue(drawer(activity).isDrawerOpen(activity.findViewById(R.id.navigation_drawer)));
    }

    @Test
    public void backWalksBackStepByStepAndFinishes() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_SOS, 0);
        settle();
        AppTestSupport.open(activity, MainMenuModel.TAG_COMPASS, 0);
        settle();

        // Read before settle to catch the back slide: the previous screen comes in from the left,
        // marked as back navigation.
        activity.onBackPressed();
        MainNavigationFragment sos = shown(activity);
        assertTrue(sos instanceof SosFragment);
        assertTrue(sos.getArguments().getBoolean(MainNavigationFragment.ARG_IS_BACK_NAVIGATION));
        assertTrue(sos.getView().getTranslationX() < 0);
        settle();
        // The drawer's check follows back to SOS.
        assertEquals(2, drawerList(activity).getCheckedItemPosition());
        back(activity);
        assertTrue(shown(activity) instanceof HomeFragment);
        // Back on home finishes the activity only on the second press, the first one only returns
        // home.
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slopeFinderCalibrationTakesBackFirst() {
        MainActivity activity = AppTestSupport.startApp();
        MainNavigationFragment finder = AppTestSupport.open(activity, MainMenuModel.TAG_SLOPEFINDER, 0);
        settle();
        View calibration = finder.getView().findViewById(R.id.slopefinder_calibration);
        // Opening the calibration makes the next back close it while the same fragment stays
        // shown.
        finder.getView().findViewById(R.id.slopefinder_calibrate).performClick();
        settle();
        assertEquals(View.VISIBLE, calibration.getVisibility());
        back(activity);
        assertSame(finder, shown(activity));
        assertNotEquals(View.VISIBLE, calibration.getVisibility());
        back(activity);
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void circleOpensTheThirdThatIsTapped() {
        MainActivity activity = AppTestSupport.startApp();
        // Upper right opens SOS, low centre risk check, upper left bulletins.
        tapCircle(activity, 0.5, -0.5);
        assertTrue(shown(activity) instanceof SosFragment);
        back(activity);
        tapCircle(activity, 0.1, 0.8);
        assertTrue(shown(activity) instanceof RiskCheckFragmentIntro);
        back(activity);
        tapCircle(activity, -0.5, -0.5);
        assertTrue(shown(activity) instanceof BulletinsFragment);
        back(activity);
        // the corner lies outside the circle
        MainNavigationFragment home = shown(activity);
        // At (0.95, 0.95) the distance is about 1.34 radii, outside the circle, so home stays.
        tapCircle(activity, 0.95, 0.95);
        assertSame(home, shown(activity));
    }

    @Test
    @Config(qualifiers = "fr-w360dp-h640dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleLabelsBreakOnlyBetweenWords() {
        MainActivity activity = AppTestSupport.startApp();
        settle();
        for (int id : new int[] {R.id.button_bulletins, R.id.button_sos, R.id.button_riskcheck}) {
            TextView label = (TextView) activity.findViewById(id);
            Layout lines = label.getLayout();
            // Every line but the last must end with a space; getLineEnd(i) - 1 is its last
            // character.
            for (int i = 0; i < lines.getLineCount() - 1; i++) {
                assertEquals(label.getText().toString(), ' ', label.getText().charAt(lines.getLineEnd(i) - 1));
            }
        }
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity activity = AppTestSupport.startApp();
        int[] buttons = {R.id.button_compass, R.id.button_altimeter, R.id.button_slopefinder};
        Class<?>[] screens = {CompassFragment.class, AltimeterFragment.class, SlopeFinderFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            shown(activity).getView().findViewById(buttons[i]).performClick();
            settle();
            assertEquals(screens[i], shown(activity).getClass());
            back(activity);
        }
    }

    @Test
    public void hiddenButtonTurnsTheCentreOnItsTwentyFirstTap() {
        MainActivity activity = AppTestSupport.startApp();
        View home = shown(activity).getView();
        View image = home.findViewById(R.id.home_mammut);
        // Twenty taps leave the image unturned.
        for (int i = 0; i < 20; i++) {
            home.findViewById(R.id.button_hidden).performClick();
        }
        settle();
        assertEquals(0f, image.getRotation(), 0);
        home.findViewById(R.id.button_hidden).performClick();
        settle();
        // The twenty-first tap turns it one full turn.
        assertEquals(360f, image.getRotation(), 0);
    }

    @Test
    public void changeMenuItemShowsTheSubScreen() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_RISKCHECK, 0);
        settle();
        // Continue leaves the intro for the next risk check step.
        shown(activity).getView().findViewById(R.id.button_continue).performClick();
        settle();
        // Sub item 2 jumps straight to the exposition step, and the drawer checks position 4.
        MainNavigationFragment exposition = AppTestSupport.open(activity, MainMenuModel.TAG_RISKCHECK, 2);
        assertTrue(exposition instanceof RiskCheckFragmentExposition);
        assertEquals(4, drawerList(activity).getCheckedItemPosition());
        settle();
        back(activity);
        // Back lands on RiskCheckFragmentAvalanches, the step continue led to before the jump.
        assertTrue(shown(activity) instanceof RiskCheckFragmentAvalanches);
    }
}
