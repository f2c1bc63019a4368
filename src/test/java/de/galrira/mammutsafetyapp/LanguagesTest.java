/*
 * Tests of the language screen and its lasting effect. The list is opened through AppTestSupport
 * and driven with BulletinsTest.scrollTo and tap, so positions count a header at 0 and a row after
 * the languages. The second test switches to German from inside the bulletins screen, checks that
 * the app returns there with German texts, and then launches a fresh activity under English
 * qualifiers to show the choice is kept. drawerLabels opens the drawer with the menu key and reads
 * its labels; the third test checks through configuration contexts that the drawer label resolves
 * to a different string for every language.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import de.galrira.mammutsafetyapp.mainscreens.bulletins.BulletinsFragment;
import de.galrira.mammutsafetyapp.mainscreens.languages.LanguagesModel;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    @Test
    @Config(qualifiers = "de-rAT")
    public void listsSevenLanguagesWithThePhonesNearestChecked() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_LANGUAGES, 0);
        ListView list = (ListView) activity.findViewById(R.id.lst_languages);

        // Nine rows are the header, the seven ITEMS and one more row after them.
        assertEquals(9, list.getCount());
        for (int i = 0; i < LanguagesModel.ITEMS.length; i++) {
            // Item i is at position i + 1 because of the header; scrolling down in order keeps
            // scrollTo valid.
            View row = BulletinsTest.scrollTo(list, i + 1);
            assertEquals(activity.getString(LanguagesModel.ITEMS[i].getLabelId()),
                    ((TextView) row.findViewById(R.id.label)).getText().toString());
            assertEquals(LanguagesModel.ITEMS[i].getIconId(),
                    shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
        // Deutsch, below the header.
        assertEquals(2, list.getCheckedItemPosition());
        // The checked row is also drawn activated.
        assertTrue(BulletinsTest.scrollTo(list, 2).isActivated());
    }

    @Test
    public void choosingALanguageSwitchesKeepsItAndGoesBack() {
        MainActivity activity = AppTestSupport.startApp();
        // Bulletins is opened first so choosing a language has a screen to return to.
        AppTestSupport.open(activity, MainMenuModel.TAG_BULLETINS, 0);
        AppTestSupport.open(activity, MainMenuModel.TAG_LANGUAGES, 0);
        assertEquals("Home", drawerLabels(activity).get(0));

        // Position 2 is Deutsch.
        BulletinsTest.tap((ListView) activity.findViewById(R.id.lst_languages), 2);

        assertTrue(AppTestSupport.shown(activity) instanceof BulletinsFragment);
        ListView list = (ListView) activity.findViewById(R.id.bulletins_list);
        // The bulletins list, title and drawer now read in German.
        assertEquals("Schweiz", ((TextView) BulletinsTest.scrollTo(list, 1).findViewById(R.id.label)).getText());
        assertEquals("Lawinenbulletins", activity.getActionBar().getTitle());
        assertEquals("Start", drawerLabels(activity).get(0));

        // A new start of the app, in a process that begins with the phone's English.
        Locale.setDefault(Locale.ENGLISH);
        // English qualifiers make resources resolve in English again, as the next assertion
        // confirms, so German after the restart can only come from the stored choice.
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("Home", RuntimeEnvironment.getApplication().getString(R.string.menu_item_home));
        MainActivity restarted = AppTestSupport.startApp();
        assertEquals("Start", drawerLabels(restarted).get(0));
    }

    @Test
    public void everyLanguageHasItsOwnDrawerLabels() {
        // A set collapses equal strings, so a size equal to ITEMS means every language yields a
        // distinct label.
        Set<String> labels = new HashSet<>();
        for (LanguagesModel.LanguageItem item : LanguagesModel.ITEMS) {
            Configuration config = new Configuration();
            // A fresh configuration with only the item's locale, so each label resolves for that
            // language alone.
            config.setLocale(item.getLocale());
            labels.add(RuntimeEnvironment.getApplication().createConfigurationContext(config)
                    .getString(R.string.menu_item_languages));
        }
        assertEquals(LanguagesModel.ITEMS.length, labels.size());
    }

    /** Opens the drawer with the menu key and reads the labels it shows. */
    private static List<String> drawerLabels(MainActivity activity) {
        // The menu key opens the drawer, and the second of looper time lets it open.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.navigation_drawer);
        // Follows first children down to the list; if the drawer view is already a ListView the
        // loop does not run.
        while (!(drawer instanceof ListView)) {
            drawer = (ViewGroup) drawer.getChildAt(0);
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView label = (TextView) drawer.getChildAt(i).findViewById(R.id.label);
            // Rows without a label view are skipped.
            if (label != null) {
                labels.add(label.getText().toString());
            }
        }
        return labels;
    }
}
