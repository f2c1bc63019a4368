/*
 * Runs the app end to end in one Robolectric test with native graphics. It starts a local
 * TeaserServer serving stubs/teasers.json, launches MainActivity and polls for a started teaser
 * activity; if one appears, it builds that activity from its intent so it can be drawn. It then
 * stops the server, optionally opens a drawer item from the app.open property, and writes texts
 * and PNG pictures of the screen and the drawer. Each wait pairs a real sleep, which lets
 * background work progress, with AppTestSupport.idle for work posted to the UI.
 */
package de.galrira.mammutsafetyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import de.galrira.mammutsafetyapp.stubs.TeaserServer;

/**
 * The README's start: starts the stand-in teaser server, launches MainActivity in Robolectric as
 * the launcher does, shows the teaser screen that the start opens (target/teaser.png), and prints
 * what the shown screen holds with a picture of it (target/screen.png) and of the open drawer
 * (target/drawer.png). With -Dapp.open=tag[:sub]
 * it first opens that drawer item as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TeaserServer server = new TeaserServer(TeaserServer.DEFAULT_PORT, TeaserServer.DEFAULT_USER,
                TeaserServer.DEFAULT_PASSWORD, Paths.get("stubs/teasers.json"));
        server.start();
        MainActivity activity = AppTestSupport.startApp();
        Intent teaser = null;
        // Polls up to 30 times at 100 ms, about three seconds, because the teaser screen is
        // started asynchronously and a single check right after startup could miss it.
        for (int i = 0; i < 30 && teaser == null; i++) {
            Thread.sleep(100);
            AppTestSupport.idle();
            teaser = shadowOf(activity).getNextStartedActivity();
        }
        if (teaser != null) {
            // Robolectric does not run activities that were only started, so the teaser screen is
            // created from the captured intent, with its class resolved from the component name.
            Activity teaserScreen = Robolectric.buildActivity(
                    Class.forName(teaser.getComponent().getClassName()).asSubclass(Activity.class), teaser)
                    .setup().get();
            Thread.sleep(1000);
            AppTestSupport.idle();
            System.out.println("The start opened a teaser screen over the app:");
            print(teaserScreen, "target/teaser.png");
        }
        // Stopped before any drawer navigation, so later screens run without the teaser server.
        server.stop();
        String open = System.getProperty("app.open", "");
        if (!open.isEmpty()) {
            // e.g. -Dapp.open=x:2 opens sub screen 2 of item x, and "x" alone opens sub screen 0.
            String[] parts = open.split(":");
            AppTestSupport.open(activity, parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
        }
        Thread.sleep(1000);
        AppTestSupport.idle();
        print(activity, "target/screen.png");
        printDrawer(activity);
        pictureDrawer(activity);
    }

    /** Opens the drawer with the menu key, as a user would, and saves its picture. */
    private static void pictureDrawer(Activity activity) throws Exception {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        View root = activity.getWindow().getDecorView();
        // One bitmap is redrawn at each step, so the saved picture is the last frame, with the
        // drawer at the end of its slide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // the drawer's slide moves on as time passes and the screen is drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream("target/drawer.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the open drawer: " + new File("target/drawer.png").getAbsolutePath());
    }

    private static void print(Activity activity, String picture) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + ", action bar title: \"" + activity.getActionBar().getTitle() + "\"");
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Visible texts:" + texts);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(picture);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void printDrawer(Activity activity) {
        ListView drawer = findList(activity.findViewById(R.id.navigation_drawer));
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Rows are built from the adapter instead of being read from the ListView, so rows
            // outside the visible area are listed too; a row without a label view is printed as
            // ---.
            TextView label = (TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.label);
            labels.append(label == null ? " | ---" : " | " + label.getText());
        }
        System.out.println("Drawer:" + labels);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ListView found = null;
        if (view instanceof ViewGroup) {
            // Depth-first search that stops at the first ListView found; it returns null if there
            // is none under view.
            for (int i = 0; found == null && i < ((ViewGroup) view).getChildCount(); i++) {
                found = findList(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        // ListView children are not walked, so drawer rows are left to printDrawer.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
