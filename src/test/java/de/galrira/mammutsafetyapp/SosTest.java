/*
 * Checks the SOS screen under Robolectric: its number fields, its call and SMS buttons, its list
 * of emergency numbers, its phone book pick and its position display. Tests open the screen with
 * openSos, or with startApp and then AppTestSupport.open. They read results through shadows:
 * started drains the queue of started intents, and toasts and dialogs come from their own shadows.
 * The phone book tests register Contacts under the contacts authority and run AsyncTask work
 * inline, so a pick has been read by the time the looper idles. Contacts answers every query with
 * an empty cursor, except a query for ANNA, which gets one row.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

@RunWith(RobolectricTestRunner.class)
public class SosTest {

    /**
     * Row 7 of the contacts data table, the only uri Contacts answers with a row.
     */
    private static final Uri ANNA = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7");

    /** The phone book with one contact, Anna. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Two columns: the number under Phone.DATA and the display name.
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DATA, Phone.DISPLAY_NAME});
            if (ANNA.equals(uri)) cursor.addRow(new Object[] {"0761234", "Anna"});
            // The notification uri lets the later notifyChange on ANNA reach observers of this
            // cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
        /**
         * The other provider operations do nothing, since the tests only query.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static MainActivity openSos() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_SOS, 0);
        return activity;
    }

    private static TextView field(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /** The last started activity with the given action (the warning screen is skipped). */
    static Intent started(Activity activity, String action) {
        Intent found = null;
        // Drains the whole queue and keeps the last match, so a later call sees only intents
        // started after this one.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    /** How many views under root carry the id. */
    static int count(View root, int id) {
        // Counts root itself and then each child's subtree; a group whose two children carry the
        // id gives 2, or 3 if the group carries it too.
        int n = root.getId() == id ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += count(((ViewGroup) root).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void numbersAreKeptAndButtonsNeedThem() {
        MainActivity activity = openSos();
        View call = activity.findViewById(R.id.sos_btn_phone);
        View sms = activity.findViewById(R.id.sos_btn_sms);
        // Each button needs a number in its own field: filling the call field enables call but
        // leaves SMS disabled.
        assertFalse(call.isEnabled());
        field(activity, R.id.sos_phone_number_textfield).setText("0441234");
        assertTrue(call.isEnabled());
        assertFalse(sms.isEnabled());
        field(activity, R.id.sos_sms_number_textfield).setText("0795678");
        assertTrue(sms.isEnabled());

        // Going to home and back keeps the typed number; the restart below shows that both numbers
        // also survive a new activity.
        AppTestSupport.open(activity, MainMenuModel.TAG_HOME, 0);
        AppTestSupport.open(activity, MainMenuModel.TAG_SOS, 0);
        assertEquals("0441234", field(activity, R.id.sos_phone_number_textfield).getText().toString());

        MainActivity restarted = openSos();
        assertEquals("0441234", field(restarted, R.id.sos_phone_number_textfield).getText().toString());
        assertEquals("0795678", field(restarted, R.id.sos_sms_number_textfield).getText().toString());
    }

    @Test
    public void callDialsAndSmsCarriesTheFoundPosition() {
        MainActivity activity = openSos();
        field(activity, R.id.sos_phone_number_textfield).setText("1414");
        field(activity, R.id.sos_sms_number_textfield).setText("0795678");
        activity.findViewById(R.id.sos_btn_phone).performClick();
        // The call uses the dial action with a tel: uri of the typed number.
        assertEquals(Uri.parse("tel:1414"), started(activity, Intent.ACTION_DIAL).getData());

        activity.findViewById(R.id.sos_btn_sms).performClick();
        Intent sms = started(activity, Intent.ACTION_VIEW);
        assertEquals(Uri.parse("sms:0795678"), sms.getData());
        // Without a position fix, the body is the no-position message.
        assertEquals(activity.getString(R.string.sos_message_sms_no_position), sms.getStringExtra("sms_body"));

        View states = activity.findViewById(R.id.sos_position_states);
        // While searching, exactly one search text is present and visible, and the no-provider
        // text is hidden.
        assertEquals(1, count(states, R.id.search_txt));
        assertEquals(View.VISIBLE, states.findViewById(R.id.search_txt).getVisibility());
        assertEquals(View.GONE, states.findViewById(R.id.none_txt).getVisibility());
        // A fix at 46.5125 S, 7.25 E: 0.5125 degrees is 30.75 minutes, that is 30' 45.00"; 0.25
        // degrees is 15' 00.00"; the longitude is padded to 07.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-46.5125);
        here.setLongitude(7.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppTestSupport.idle();
        // The spinner hides once a position has arrived.
        assertEquals(View.GONE, states.findViewById(R.id.search_progress).getVisibility());
        activity.findViewById(R.id.sos_btn_sms).performClick();
        assertEquals(activity.getString(R.string.sos_message_sms, "46° 30' 45.00\" S\n07° 15' 00.00\" E"),
                started(activity, Intent.ACTION_VIEW).getStringExtra("sms_body"));
    }

    @Test
    public void listShowsFlagsAndTheCurrentNumberAndFillsTheCallField() {
        MainActivity activity = openSos();
        // With 118 in the call field, row 3 is expected to be the only activated row.
        field(activity, R.id.sos_phone_number_textfield).setText("118");
        activity.findViewById(R.id.sos_btn_from_list_phone).performClick();
        AppTestSupport.idle();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The flags expected in row order for the five rows.
        int[] flags = {R.drawable.ic_lang_ch, R.drawable.ic_lang_au, R.drawable.ic_lang_fra, R.drawable.ic_lang_ita, R.drawable.ic_lang_eu};
        assertEquals(5, list.getChildCount());
        for (int i = 0; i < 5; i++) {
            View row = list.getChildAt(i);
            assertEquals(flags[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 3, row.isActivated());
        }

        // Clicking row 1 shows a toast with the country and number, fills the call field with 140
        // and stores it, as the restart on the last line shows.
        shadowOf(list).performItemClick(1);
        AppTestSupport.idle();
        assertEquals("Austria: 140", ShadowToast.getTextOfLatestToast());
        assertEquals("140", field(activity, R.id.sos_phone_number_textfield).getText().toString());
        assertEquals("140", field(openSos(), R.id.sos_phone_number_textfield).getText().toString());
    }

    @Test
    public void phoneBookPickFillsItsOwnField() {
        // Routes resolver queries for ContactsContract uris to the Contacts provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = openSos();

        activity.findViewById(R.id.sos_btn_from_phonebook_sms).performClick();
        // The pick asks for phone entries by their content type.
        Intent pick = started(activity, Intent.ACTION_PICK);
        assertEquals(Phone.CONTENT_TYPE, pick.getType());
        // Returns ANNA's uri as a successful pick result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ANNA));
        AppTestSupport.idle();
        assertEquals("0761234", field(activity, R.id.sos_sms_number_textfield).getText().toString());
        // Only the field whose button started the pick is filled, and a toast names the entry.
        assertEquals("", field(activity, R.id.sos_phone_number_textfield).getText().toString());
        assertEquals("Anna: 0761234", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sos_btn_from_phonebook_phone).performClick();
        // The call field's phone book button fills the call field from the same entry.
        shadowOf(activity).receiveResult(started(activity, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(ANNA));
        AppTestSupport.idle();
        assertEquals("0761234", field(activity, R.id.sos_phone_number_textfield).getText().toString());
    }

    @Test
    public void pickIsReadOnceAndAnEntryGoneSinceChangesNothing() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = openSos();
        TextView sms = field(activity, R.id.sos_sms_number_textfield);
        activity.findViewById(R.id.sos_btn_from_phonebook_sms).performClick();
        shadowOf(activity).receiveResult(started(activity, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(ANNA));
        AppTestSupport.idle();
        // A number typed after the pick stays when Anna's entry changes.
        sms.setText("112");
        // After a change to Anna's entry is signalled, the SMS field keeps 112, so a pick is
        // applied once and not again on later changes.
        activity.getContentResolver().notifyChange(ANNA, null);
        AppTestSupport.idle();
        assertEquals("112", sms.getText().toString());

        activity.findViewById(R.id.sos_btn_from_phonebook_sms).performClick();
        // Row 8 gets an empty cursor from Contacts, so the pick leaves the field as it was.
        Uri gone = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "8");
        shadowOf(activity).receiveResult(started(activity, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(gone));
        AppTestSupport.idle();
        assertEquals("112", sms.getText().toString());
    }

    @Test
    public void withoutProviderTheSettingsButtonShows() {
        MainActivity activity = AppTestSupport.startApp();
        // Location is switched off before the screen opens, so it starts in the no-provider state.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        AppTestSupport.open(activity, MainMenuModel.TAG_SOS, 0);

        View states = activity.findViewById(R.id.sos_position_states);
        assertEquals(View.GONE, states.findViewById(R.id.search_txt).getVisibility());
        assertEquals(View.VISIBLE, states.findViewById(R.id.none_txt).getVisibility());
        assertEquals(1, count(states, R.id.none_btn));
        // The settings button must start the system's location source settings.
        states.findViewById(R.id.none_btn).performClick();
        assertTrue(started(activity, Settings.ACTION_LOCATION_SOURCE_SETTINGS) != null);
    }
}
