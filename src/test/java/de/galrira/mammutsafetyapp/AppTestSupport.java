package de.galrira.mammutsafetyapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;

/** Starts the app as the launcher does and walks it as a user would. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Launches MainActivity through create, start, resume and the first layout. */
    public static MainActivity startApp() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup().visible();
        idle();
        return controller.get();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a drawer item (and sub screen) the way the screens do, and returns the shown screen. */
    public static MainNavigationFragment open(MainActivity activity, String tag, int subItem) {
        activity.changeMenuItem(tag, subItem);
        idle();
        return shown(activity);
    }

    /** The screen shown in the container. */
    public static MainNavigationFragment shown(MainActivity activity) {
        activity.getFragmentManager().executePendingTransactions();
        return (MainNavigationFragment) activity.getFragmentManager().findFragmentByTag("latest");
    }
}
