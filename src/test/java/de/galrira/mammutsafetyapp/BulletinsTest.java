/*
 * Robolectric tests of the bulletins list: each test launches the app through AppTestSupport,
 * opens the list either by the drawer path or by the home screen's bulletins button, and checks
 * its rows, flags and what a tap on a row starts. The list holds a header at position 0, then the
 * countries, then a footer, so country i sits at position i + 1. The package-visible helpers
 * scrollTo and tap drive the real list, and LanguagesTest reuses them on its own list. Intents are
 * read back from the activity's shadow queue.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.galrira.mammutsafetyapp.mainscreens.bulletins.BulletinsFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

@RunWith(RobolectricTestRunner.class)
public class BulletinsTest {

    /**
     * Expected label string and flag drawable for each country row, in list order; entry i belongs
     * to list position i + 1 because position 0 is the header.
     */
    private static final int[][] COUNTRIES = {
            {R.string.bulletins_label_ch, R.drawable.ic_lang_ch}, {R.string.bulletins_label_at, R.drawable.ic_lang_au},
            {R.string.bulletins_label_de, R.drawable.ic_lang_de}, {R.string.bulletins_label_ca, R.drawable.ic_bull_can},
            {R.string.bulletins_label_cz, R.drawable.ic_bull_tch}, {R.string.bulletins_label_fr, R.drawable.ic_lang_fra},
            {R.string.bulletins_label_it, R.drawable.ic_lang_ita}, {R.string.bulletins_label_nz, R.drawable.ic_bull_neusee},
            {R.string.bulletins_label_no, R.drawable.ic_bull_nor}, {R.string.bulletins_label_pl, R.drawable.ic_bull_pol},
            {R.string.bulletins_label_ro, R.drawable.ic_bull_rum}, {R.string.bulletins_label_uk, R.drawable.ic_bull_scot},
            {R.string.bulletins_label_sk, R.drawable.ic_bull_slowak}, {R.string.bulletins_label_si, R.drawable.ic_bull_slowe},
            {R.string.bulletins_label_es, R.drawable.ic_lang_esp}, {R.string.bulletins_label_us, R.drawable.ic_bull_usa}};

    @Test
    public void drawerShowsHeaderAndSixteenCountriesWithFlagsInOrder() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_BULLETINS, 0);
        ListView list = (ListView) activity.findViewById(R.id.bulletins_list);

        // 18 rows are the header, the 16 COUNTRIES entries and the footer.
        assertEquals(18, list.getCount());
        // The header is read with getChildAt(0) without scrolling, because the list has not been
        // scrolled yet, so child 0 is position 0.
        assertEquals(activity.getString(R.string.bulletins_list_headline),
                ((TextView) list.getChildAt(0)).getText().toString());
        for (int i = 0; i < COUNTRIES.length; i++) {
            // Positions are visited in ascending order, which scrollTo needs because it only ever
            // scrolls down.
            View row = scrollTo(list, i + 1);
            assertEquals(activity.getString(COUNTRIES[i][0]),
                    ((TextView) row.findViewById(R.id.label)).getText().toString());
            ImageView flag = (ImageView) row.findViewById(R.id.icon);
            // getCreatedFromResId compares the resource the flag drawable was loaded from, not its
            // pixels.
            assertEquals(COUNTRIES[i][1], shadowOf(flag.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void firstAndLastCountryOpenTheirOwnUrlFromHome() {
        MainActivity activity = AppTestSupport.startApp();
        // The home circle hands a tap on its bulletins segment to this button.
        activity.findViewById(R.id.button_bulletins).performClick();
        // Lets the click's fragment transaction run before shown reads the container.
        AppTestSupport.idle();
        assertTrue(AppTestSupport.shown(activity) instanceof BulletinsFragment);
        ListView list = (ListView) activity.findViewById(R.id.bulletins_list);

        // Position 1 is the first country and 16 the last; the second tap scrolls first because
        // row 16 starts below the visible rows.
        tap(list, 1);
        assertBrowserOpened(activity, R.string.bulletins_url_ch);
        tap(list, 16);
        assertBrowserOpened(activity, R.string.bulletins_url_us);
    }

    @Test
    public void headerAndFooterOpenNothing() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_BULLETINS, 0);
        ListView list = (ListView) activity.findViewById(R.id.bulletins_list);

        tap(list, 0);
        tap(list, list.getCount() - 1);
        // A null next intent means neither tap started any activity, and the screen staying a
        // BulletinsFragment means neither navigated away.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppTestSupport.shown(activity) instanceof BulletinsFragment);
    }

    /**
     * Consumes the next started intent, so successive calls check intents in the order they were
     * started.
     */
    private static void assertBrowserOpened(MainActivity activity, int urlId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(urlId), intent.getDataString());
    }

    /** Scrolls down until the row at position shows (selecting the last data row shows the footer). */
    static View scrollTo(ListView list, int position) {
        // Only scrolls down; callers must ask for rows at or below the first visible one, or the
        // child index below turns negative.
        if (position > list.getLastVisiblePosition()) {
            // Capped at getCount() - 2, the last data row, which also brings the footer into view;
            // in the 18-row list a request for 17 selects 16.
            list.setSelection(Math.min(position, list.getCount() - 2));
            // 100 ms of main-looper time lets the layout pass after setSelection run, so the
            // children match the new first visible position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Children are indexed from the first visible row: with position 5 first visible, position
        // 16 is child 11.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger's tap on the middle of the row at position. */
    static void tap(ListView list, int position) {
        View row = scrollTo(list, position);
        // getLeft and getTop are relative to the list, which matches the coordinates the list's
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Both events share one downTime and the up comes 50 ms later, short enough to count as a
        // tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets the list's delayed click and any resulting transaction or
        // intent run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
