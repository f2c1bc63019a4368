/*
 * Fetches a teaser description in the background, parses its JSON into a Teaser subtype and hands
 * it, with the elapsed time, to a listener. execute must receive three strings: base URL, user
 * name and password. doInBackground builds the query URL via TeaserUrlBuilder, installs a
 * process-wide Authenticator, reads the body with getResponse and maps it with parseResponse.
 * onPreExecute stores the start time that onPostExecute subtracts. Network or parse failures
 * produce an EmptyTeaser instead of an exception, and subclasses may override getResponse.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.TypedValue;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;
import de.galrira.mammutsafetyapp.helper.TextHelper;
import de.galrira.mammutsafetyapp.teaser.types.AlpineSchoolTeaser;
import de.galrira.mammutsafetyapp.teaser.types.DynamicTeaser;
import de.galrira.mammutsafetyapp.teaser.types.EmptyTeaser;
import de.galrira.mammutsafetyapp.teaser.types.Teaser;
import de.galrira.mammutsafetyapp.teaser.types.UeppaTeaser;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaserDownloadTask extends AsyncTask<String, String, Teaser> {

    private static final String TAG = "TeaserDownloadTask";
    private OnTaskCompletedListener listener;
    private ResourceManager resourceManager;
    private int connectionTimeout;
    /**
     * Epoch milliseconds recorded on the UI thread just before the background work is queued.
     */
    private long startTime;


    public TeaserDownloadTask(ResourceManager resourceManager, OnTaskCompletedListener listener, Activity context) {
        super();
        this.resourceManager = resourceManager;
        this.listener = listener;
        TypedValue tv = new TypedValue();
        context.getResources().getValue(R.dimen.connection_timeout, tv, true);
        this.connectionTimeout = (int)tv.getFloat();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.startTime = new Date().getTime();
    }

    @Override
    protected Teaser doInBackground(String... params) {
        // Fewer than three params throw ArrayIndexOutOfBoundsException. A null password fails only
        // when an authentication challenge calls toCharArray.
        URL queryUrl = new TeaserUrlBuilder(resourceManager, params[0]).getUrl();
        final String user = params[1];
        final String pass = params[2];

        // setDefault is JVM-wide: it replaces any earlier Authenticator and answers challenges for
        // every HttpURLConnection in the process.
        Authenticator.setDefault (new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(
                        user, pass.toCharArray());
            }
        });

        String response = getResponse(queryUrl);
        return parseResponse(response);
    }

    @Override
    protected void onPostExecute(Teaser result) {
        if (listener != null) {
            long endTime = new Date().getTime();
            // Covers queueing, network and parsing time; for example, a start of 1000 and an end
            // of 1450 report 450 ms.
            int duration = (int)(endTime - startTime);
            listener.onTeaserLoaded(result, duration);
        }
    }

    /**
     * Starts from EmptyTeaser so that null or empty input, non-JSON text, or a missing "id" or
     * "type" all fall back to it.
     */
    private Teaser parseResponse(String response) {
        Teaser teaser = new EmptyTeaser();
        if (response != null && !response.equals("")) {
            try {
                JSONObject json = new JSONObject(response);
                String id = json.getString("id");
                String type = json.getString("type");
                teaser = getTeaserByType(id, type, json);
            } catch (JSONException e) {
                //Ignore
            }
        }
        return teaser;
    }

    /**
     * Only DynamicTeaser receives the full JSON object. "empty" and any unrecognised type share
     * the default branch.
     */
    private Teaser getTeaserByType(String id, String type, JSONObject json) throws JSONException {
        switch (type) {
            case "alpine-school":
                return new AlpineSchoolTeaser(id);
            case "ueppa":
                return new UeppaTeaser(id);
            case "teaser":
                return new DynamicTeaser(id, json);
            case "empty":
            default:
                return new EmptyTeaser();
        }
    }

    /**
     * Returns "" on any IOException. This includes HTTP error statuses, because
     * HttpURLConnection.getInputStream throws for them, and parseResponse then yields an
     * EmptyTeaser.
     */
    protected String getResponse(URL url) {
        String response = "";
        try {
            // A static setting that affects every HttpURLConnection created afterwards, not just
            // this one.
            HttpURLConnection.setFollowRedirects(true);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(this.connectionTimeout);
            InputStream in = urlConnection.getInputStream();
            response = TextHelper.readFromStream(in);
        } catch (IOException e) {
            //Ignore
        }

        return response;
    }

    public interface OnTaskCompletedListener {
        /**
         * millis is the elapsed time from onPreExecute to onPostExecute.
         */
        void onTeaserLoaded(Teaser teaser, int millis);
    }
}
