package de.galrira.mammutsafetyapp.teaser;

import android.net.Uri;

import de.galrira.mammutsafetyapp.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;

public class TeaserUrlBuilder {

    private URL url ;

    public TeaserUrlBuilder(ResourceManager resourceManager, String baseUrl) {
        String lang = resourceManager.getCurrentLanguage().getLanguage();
        String resolution = resourceManager.getDensityKey();
        try {
            // Uri.Builder percent-encodes the appended values, so keys with special characters
            // stay valid.
            Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
            builder.appendQueryParameter("platform", "android");
            builder.appendQueryParameter("resolution", resolution);
            builder.appendQueryParameter("lang", lang);
            url = new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            // Turns the checked exception into an unchecked one that carries only the message. For
            // example, a base URL with no scheme fails here with "no protocol".
            throw new RuntimeException(e.getMessage());
        }
    }

    public URL getUrl() {
        return this.url;
    }

    public String toString() {
        return url.toString();
    }
}
