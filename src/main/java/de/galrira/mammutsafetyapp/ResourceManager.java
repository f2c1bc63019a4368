/*
 * Switches the app's resource locale and remembers the chosen language code in the default shared
 * preferences, so that changeToLastSelectedLanguage can restore it on a later start.
 * getCurrentLanguage reads that stored code. When nothing is stored it falls back to the supported
 * language nearest the device default. On its first call it also captures the default locale into
 * a static field that getOriginalLocale exposes. getDensityKey maps the screen density to a bucket
 * name.
 */
package de.galrira.mammutsafetyapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import de.galrira.mammutsafetyapp.mainscreens.languages.LanguagesModel;

import java.util.Locale;

public class ResourceManager {
	private static final String TAG = "ResourceManager";
	private static final String PREF_CURRENT_LOCALE = "current_locale";

    private Activity activity;

	/**
	 * This field is static and shared by all instances. It stays null until the first
	 * getCurrentLanguage call, which captures whatever Locale.getDefault() returns at that moment.
	 */
	private static Locale originalLocale;
	
	public static Locale getOriginalLocale() {
		return originalLocale;
	}
	
	public ResourceManager(Activity activity) {
		this.activity = activity;
	}
	
	public void changeToLastSelectedLanguage() {
		changeLanguage(getCurrentLanguage());
    }

    public void changeLanguage(Locale locale) {
        // This updates both the JVM default and the resource configuration. Only the language code
        // is persisted, so the country and variant are lost: Locale("de", "CH") is stored as "de"
        // and comes back as new Locale("de").
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources res = activity.getBaseContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPref.edit().putString(PREF_CURRENT_LOCALE, locale.getLanguage()/*Locale is no serializeable, write String*/).commit();
    }
	
	public Locale getCurrentLanguage() {
		if (originalLocale == null) originalLocale = Locale.getDefault();
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		String localeString = sharedPref.getString(PREF_CURRENT_LOCALE, null);
		
		Locale locale = null;
		// No language has been stored yet, so the nearest supported language to the device default
		// is used instead.
		if (localeString == null) {
            locale = getNearestLocaleToDefault();
        } else {
            locale = new Locale(localeString);
        }
		return locale;
	}
	
	/**
	 * get density string
	 * @return mdpi, hdpi, xhdpi or xxhdpi depending on current density
	 */
	public String getDensityKey() {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		
    	String densityString = "";
    	// 213 (tvdpi) is grouped with hdpi. Any density not listed falls through to xxhdpi,
    	// including values such as 280 or 640.
    	switch (metrics.densityDpi) {
		case 120:
		case 160:
			densityString = "mdpi";
			break;
		case 240:
		case 213: //tvdpi
			densityString = "hdpi";
			break;
		case 320:
			densityString = "xhdpi";
			break;
		default:
			densityString = "xxhdpi";
			break;
		}
    	
    	return densityString;
	}

    private Locale getNearestLocaleToDefault() {
        Locale currentLocale = Locale.getDefault();
        return LanguagesModel.getNearestLanguageItemToLocale(currentLocale).getLocale();
    }
}
