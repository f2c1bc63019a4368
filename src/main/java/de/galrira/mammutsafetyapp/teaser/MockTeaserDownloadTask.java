/*
 * Supplies canned JSON in place of a network fetch by overriding getResponse. TeaserDownloadTask's
 * doInBackground still builds the URL and installs the authenticator, so callers must still pass
 * all three strings to execute. Only the parsing step then works on this fixed text.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.app.Activity;

import de.galrira.mammutsafetyapp.ResourceManager;

import java.net.URL;

/**
 * Returns fixed teaser responses instead of querying the server.
 */
public class MockTeaserDownloadTask extends TeaserDownloadTask {

    public MockTeaserDownloadTask(ResourceManager resourceManager, OnTaskCompletedListener listener, Activity context) {
        super(resourceManager, listener, context);
    }

    /**
     * Ignores the URL and never opens a connection.
     */
    @Override
    protected String getResponse(URL url) {
        return empty();
    }

    private String empty() {
        // This JSON has no "id" key, so parseResponse's getString("id") throws, the exception is
        // ignored and the listener receives an EmptyTeaser.
        return "{\"type\": \"none\"}";
    }

    private String ueppa() {
        return "{\"id\": \"abc12345\",\"type\": \"ueppa\"}";
    }

    private String alpineSchool() {
        return "{\"id\": \"xyz\",\"type\": \"alpine-school\"}";
    }

    private String dynamicTeaser() {
        return "{\"id\": \"123\",\"type\": \"teaser\",\"content\": {\"image\": {\"src\": \"http://dummyimage.com/600x300/808080/fff.gif&text=Test+Image\",\"alt-text\": \"mammut logo\"},\"headline\": {\"text\": \"Newsletter\"},\"paragraph\": {\"text\": \"Melde dich noch heute f\ufffdr unseren Newsletter an, wenn du regelm\ufffd\ufffdig die aktuellsten Informationen \ufffdber Mammut erhalten m\ufffdchtest!\"},\"button\": {\"text\": \"Jetzt anmelden\",\"url\": \"http://example.com/newsletter\"}}}";
    }
}
