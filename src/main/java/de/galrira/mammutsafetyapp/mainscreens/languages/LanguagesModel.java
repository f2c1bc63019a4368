/*
 * Holds the fixed list of languages the user can pick, each pairing a label string, an icon and a
 * Locale, and maps any locale to one of them. LanguagesFragment shows ITEMS in a list and reads an
 * item back by its row index, so the array order is the list order. getNearestLanguageItemToLocale
 * matches on language code only and falls back to the first entry.
 */
package de.galrira.mammutsafetyapp.mainscreens.languages;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.style.IconAndTextListItemInterface;

import java.util.Locale;

/**
 * Includes the languages that can be selected in the app
 */
public class LanguagesModel {
    /**
     * English is first, which makes it the fallback in getNearestLanguageItemToLocale.
     */
    public static final LanguageItem[] ITEMS = {
            new LanguageItem(R.string.lang_en, R.drawable.ic_lang_en, Locale.ENGLISH),
            new LanguageItem(R.string.lang_de, R.drawable.ic_lang_de, Locale.GERMAN),
            new LanguageItem(R.string.lang_es, R.drawable.ic_lang_esp, new Locale("es")),
            new LanguageItem(R.string.lang_fr, R.drawable.ic_lang_fra, Locale.FRENCH),
            new LanguageItem(R.string.lang_it, R.drawable.ic_lang_ita, Locale.ITALIAN),
            new LanguageItem(R.string.lang_ko, R.drawable.ic_lang_kor, Locale.KOREAN),
            new LanguageItem(R.string.lang_jp, R.drawable.ic_lang_jap, Locale.JAPANESE),
    };

    /**
     * class that implements the language item to use as a data source for the ListView
     * used on the language fragment
     */
    public static class LanguageItem implements IconAndTextListItemInterface {
        private int labelId;
        private int iconId;
        private Locale locale;

        public LanguageItem(int resourceLabel, int resourceIcon, Locale lang) {
            labelId = resourceLabel;
            iconId = resourceIcon;
            locale = lang;
        }

        @Override
        public int getLabelId() {
            return labelId;
        }

        @Override
        public int getIconId() {
            return iconId;
        }

        public Locale getLocale() {
            return locale;
        }
    }

    public static LanguageItem getNearestLanguageItemToLocale(Locale locale) {
        // This first entry is returned when no item shares the locale's language, e.g. a Dutch
        // locale returns English.
        LanguageItem nearestItem = ITEMS[0];

        for(LanguageItem languageItem : ITEMS) {
            // Only the language code is compared, so Locale("de", "AT") matches the German item;
            // break keeps the first match.
            if (languageItem.getLocale().getLanguage().equals(locale.getLanguage())) {
                nearestItem = languageItem;
                break;
            }
        }

        return nearestItem;
    }
}
