/*
 * Teaser screen that promotes a separate app identified by its package name. It also offers two
 * static checks: whether that package has a launch intent on this device, and whether the original
 * device locale falls in a fixed region list. onCreate wires the download button to record a
 * tracking event and open the Play Store install page, and links the info button to a URL from
 * resources. gaTracker comes from AbstractTeaserActivity.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;
import de.galrira.mammutsafetyapp.helper.NavigationHelper;
import de.galrira.mammutsafetyapp.tracking.Analytics;

import java.util.Locale;

public class UeppaActivity extends AbstractTeaserActivity {

    private static final String UEPPA_PACKAGE_NAME = "ch.uepaa.alpinesafety.android";

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher
     * activity. Any exception also counts as not installed.
     */
    public static boolean isUeppaInstalled(Activity activity) {
        boolean installed = false;
        PackageManager pm = activity.getPackageManager();
        try {
            Intent uepaaApp = pm.getLaunchIntentForPackage(UEPPA_PACKAGE_NAME);
            if (uepaaApp != null) {
                installed = true;
            }
        } catch(Exception e) {

        }

        return installed;
    }

    /**
     * When the locale has a country, only the country decides: en_US gives false even though "en"
     * is listed, while de_CH gives true. A language alone, such as "fr", is checked against the
     * language list.
     */
    public static boolean isUeppaAvailable() {
        boolean available = false;
        // Uses the original device locale rather than ResourceManager's current language.
        Locale locale = ResourceManager.getOriginalLocale();
        String country = locale.getCountry();
        // An empty country means the locale carries only a language, so the check falls back to
        // the language list.
        if (country.equals("")) {
            String lang = locale.getLanguage();
            if (lang.equals("en") || lang.equals("de") || lang.equals("fr") || lang.equals("it")) {
                available = true;
            }
        } else {
            if (country.equals("GB") || country.equals("DE") || country.equals("CH") ||
                country.equals("LI") || country.equals("AT") || country.equals("FR") ||
                country.equals("IT")) {
                available = true;
            }
        }

        return available;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaser_ueppa);

        Button btnDownload = (Button)findViewById(R.id.ueappa_btn_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the press before leaving the app for the store.
                Analytics.trackButtonPress(gaTracker, "Store");
                NavigationHelper.installThroughPlayStore(UeppaActivity.this, UEPPA_PACKAGE_NAME);
            }
        });

        Button btnInfo = (Button)findViewById(R.id.ueappa_btn_more);
        // The German label is passed as the tracking name recorded for this button.
        NavigationHelper.linkToUrlWithTracking(this, btnInfo, getString(R.string.ueppa_button_more_url), "Mehr Ehrfahren");
    }

    @Override
    public String getTrackingName() {
        return "Teaser - Uepaa";
    }
}
