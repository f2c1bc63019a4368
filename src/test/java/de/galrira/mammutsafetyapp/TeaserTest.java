/*
 * Robolectric tests that start the app and check which teaser screen it opens from what a local
 * TeaserServer serves, and how that screen behaves. Each test first writes the server's data with
 * serve. startAppAndTeaser then starts MainActivity, waits for its background work and checks the
 * next started intent, and open builds the activity that intent names. The server listens on the
 * port of the app's teaser_server_url resource and checks the app's own user and password, so the
 * app reaches it without any change to its settings.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import de.galrira.mammutsafetyapp.overlay.NetworkErrorOverlay;
import de.galrira.mammutsafetyapp.stubs.TeaserServer;
import de.galrira.mammutsafetyapp.teaser.AlpineSchoolTeaserActivity;
import de.galrira.mammutsafetyapp.teaser.DynamicTeaserActivity;
import de.galrira.mammutsafetyapp.teaser.UeppaActivity;

/** The teaser flow from the app's start against the stand-in server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class TeaserTest {

    /**
     * One teaser response. The server replaces ${server} with its own address, so the app fetches
     * the image from the server under test. After JSON decoding, the paragraph holds a, backslash,
     * r, backslash, n, b; the test expects a real line break there.
     */
    private static final String DYNAMIC = "{\"id\": \"news\", \"type\": \"teaser\", \"content\": {"
            + "\"image\": {\"src\": \"${server}/teaser/image.png\", \"alt-text\": \"Peak\"},"
            + "\"headline\": {\"text\": \"Newsletter\"}, \"paragraph\": {\"text\": \"a\\\\r\\\\nb\"},"
            + "\"button\": {\"text\": \"Go\", \"url\": \"https://example.com/news\"}}}";

    /**
     * Gives each test a new teasers.json and registrations.txt, so no data or sign-ups carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TeaserServer server;
    private Path data;

    @Before
    public void startServer() throws Exception {
        // The device locale is captured once per class loader; each test starts from its own.
        ReflectionHelpers.setStaticField(ResourceManager.class, "originalLocale", null);
        Context context = RuntimeEnvironment.getApplication();
        // The file starts empty, so each test writes its teasers with serve before the app asks
        // for them.
        data = folder.newFile("teasers.json").toPath();
        server = new TeaserServer(new URL(context.getString(R.string.teaser_server_url)).getPort(),
                context.getString(R.string.teaser_server_user),
                context.getString(R.string.teaser_server_password), data);
        // Sign-ups go to the temporary folder rather than the server's default file.
        server.setRegistrationsFile(folder.getRoot().toPath().resolve("registrations.txt"));
        server.start();
    }

    @After
    public void stopServer() {
        // TeaserServer.stop does nothing once the server is already stopped, so tests that stop it
        // themselves still end cleanly here.
        server.stop();
        ReflectionHelpers.setStaticField(ResourceManager.class, "originalLocale", null);
    }

    @Test
    public void dynamicTeaserShowsItsContentAndOpensItsUrl() throws Exception {
        serve("{\"en\": " + DYNAMIC + "}");
        DynamicTeaserActivity screen = open(startAppAndTeaser(DynamicTeaserActivity.class));
        // The teaser image is loaded in the background after the screen opens, so the drawable
        // asserted below exists only after this wait.
        finishBackground();

        assertEquals("Newsletter", text(screen, R.id.dynamic_teaser_headline));
        assertEquals("a\nb", text(screen, R.id.dynamic_teaser_paragraph));
        ImageView image = (ImageView) screen.findViewById(R.id.dynamic_teaser_image);
        assertEquals("Peak", image.getContentDescription());
        assertNotNull("image loaded from the server", image.getDrawable());

        screen.findViewById(R.id.dynamic_teaser_button).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void ueppaTeaserOpensStoreAndMoreAndHonoursDontShowAgain() throws Exception {
        // No German entry: the server falls back to English.
        serve("{\"en\": {\"id\": \"u1\", \"type\": \"ueppa\"}}");
        UeppaActivity screen = open(startAppAndTeaser(UeppaActivity.class));

        // Each click starts one intent, and getNextStartedActivity takes them off in the order
        // they were started.
        screen.findViewById(R.id.ueappa_btn_download).performClick();
        assertEquals("market://details?id=ch.uepaa.alpinesafety.android",
                shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.ueappa_btn_more).performClick();
        assertEquals(screen.getString(R.string.ueppa_button_more_url),
                shadowOf(screen).getNextStartedActivity().getDataString());

        // Closed without the tick: shown again on the next start.
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        // Closing without the tick does not opt out: a new app start opens the Ueppa screen again.
        screen = open(startAppAndTeaser(UeppaActivity.class));

        ((CheckBox) screen.findViewById(R.id.check_show_again)).setChecked(true);
        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        // Ticking check_show_again before closing is the opt-out here: the following start
        // launches no activity at all.
        assertNull(startAppAndTeaser(null));
    }

    @Test
    public void alpineSchoolSignUpReachesServerOrShowsNetworkError() throws Exception {
        serve("{\"en\": {\"id\": \"school\", \"type\": \"alpine-school\"}}");
        AlpineSchoolTeaserActivity screen = open(startAppAndTeaser(AlpineSchoolTeaserActivity.class));
        NetworkErrorOverlay overlay = (NetworkErrorOverlay) screen.findViewById(R.id.network_error_overlay);

        // Both fields are filled, so the server answers success and records the sign-up as its
        // first registration.
        signUp(screen, "Anna", "anna@example.com");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alpineschool_teaser_success).getVisibility());
        assertFalse(overlay.isVisible());
        Map<String, String> stored = server.getRegistrations().get(0);
        assertEquals("Anna", stored.get("name"));
        assertEquals("anna@example.com", stored.get("email"));

        // With an empty email the server still answers HTTP 200 but with status error, and the app
        // is expected to show the network error overlay for that too.
        signUp(screen, "Anna", "");
        assertTrue(overlay.isVisible());
        screen.findViewById(R.id.network_error_ok).performClick();
        assertFalse(overlay.isVisible());
    }

    @Test
    public void stoppedServerMeansNoTeaser() throws Exception {
        serve("{\"en\": " + DYNAMIC + "}");
        // With the server down, the app's request fails, and the app must quietly start no teaser.
        server.stop();
        assertNull(startAppAndTeaser(null));
    }

    private void serve(String json) throws Exception {
        // Files.write replaces the whole file, and the server reads it again on each request, so
        // the next teaser query sees this JSON.
        Files.write(data, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app, lets the teaser load and returns the screen it asked for (null when none). */
    private static Intent startAppAndTeaser(Class<? extends Activity> expected) throws Exception {
        MainActivity main = AppTestSupport.startApp();
        finishBackground();
        // Gives null when MainActivity started no activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (expected == null) {
            assertNull(intent);
        } else {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class comes from the intent, and the caller's variable fixes T. setup()
        // takes the activity through create, start and resume and makes it visible.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void signUp(AlpineSchoolTeaserActivity screen, String name, String email) throws Exception {
        ((EditText) screen.findViewById(R.id.alpineschool_teaser_name)).setText(name);
        ((EditText) screen.findViewById(R.id.alpineschool_teaser_email)).setText(email);
        screen.findViewById(R.id.alpineschool_teaser_send).performClick();
        // The send button starts the request in the background, so the result is only visible
        // after this wait.
        finishBackground();
    }

    /** AsyncTasks run on real threads: waits until the serial executor has run all queued ones. */
    private static void finishBackground() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so the marker finishes only after
        // every task queued before it. A wait longer than 30 seconds throws and fails the test.
        FutureTask<Void> marker = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(30, TimeUnit.SECONDS);
        AppTestSupport.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
