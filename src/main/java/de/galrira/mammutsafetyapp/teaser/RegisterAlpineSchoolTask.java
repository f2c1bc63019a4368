/*
 * Posts form fields to the teaser server on a background thread and reports success or failure to
 * a listener. The constructor builds the URL with TeaserUrlBuilder and reads the timeout from a
 * dimension resource. setCredentials, called before execute, optionally adds HTTP credentials.
 * getResponse sends the pairs as a UTF-8 form POST, and only a 200 or 204 reply whose JSON body
 * has status "success" yields RESULT_CODE_SUCCESS. Every other outcome, including network
 * exceptions, yields RESULT_CODE_ERROR, and onPostExecute dispatches on the UI thread.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.TypedValue;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;
import de.galrira.mammutsafetyapp.helper.TextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAlpineSchoolTask extends AsyncTask<BasicNameValuePair, String, Integer> {

    /**
     * getResponse returns only these two codes, so onSendError always receives RESULT_CODE_ERROR.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_ERROR = 1;


    private static final String TAG = "RegisterAlpineSchoolTask";

    private OnTaskCompletedListener listener;
    private String url;
    /**
     * Both stay null, meaning no credentials are sent, unless setCredentials receives at least one
     * non-empty string.
     */
    private String userName = null;
    private String password = null;
    /**
     * Milliseconds; used for both the connect and the socket read timeout.
     */
    private int connectionTimeout;

    public RegisterAlpineSchoolTask(ResourceManager resourceManager, String serverUrl, OnTaskCompletedListener listener, Activity context) {
        super();
        url = new TeaserUrlBuilder(resourceManager, serverUrl).toString();
        this.listener = listener;
        TypedValue tv = new TypedValue();
        context.getResources().getValue(R.dimen.connection_timeout, tv, true);
        // The resource is read as a float and truncated, so 10000.9 becomes 10000.
        this.connectionTimeout = (int)tv.getFloat();
    }

    /**
     * If either string is non-empty, both are stored, so ("", "x") keeps an empty user name. Null
     * arguments throw NullPointerException. Returns this for chaining and must run before execute,
     * because getResponse reads the fields on the worker thread.
     */
    public RegisterAlpineSchoolTask setCredentials(String userName, String password) {
        if (userName.length() > 0 || password.length() > 0) {
            this.userName = userName;
            this.password = password;
        }

        return this;
    }

    @Override
    protected Integer doInBackground(BasicNameValuePair... nameValuePairs) {
        return getResponse(url, nameValuePairs);
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            // The Integer result is unboxed here; doInBackground never returns null.
            if (result == RESULT_CODE_SUCCESS) {
                listener.onSendSuccess();
            } else {
                listener.onSendError(result);
            }
        }
    }

    protected int getResponse(String url, BasicNameValuePair[] nameValuePairs) {
        int resultCode = RESULT_CODE_ERROR;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParameters, connectionTimeout);

        CredentialsProvider credsProvider = null;
        // When set, the credentials apply to any host and port the client is challenged by,
        // including redirect targets.
        if (userName != null && password != null) {
            credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(userName, password));
        }

        DefaultHttpClient client = new DefaultHttpClient(httpParameters);
        if (credsProvider != null) {
            client.setCredentialsProvider(credsProvider);
        }
        HttpClientParams.setRedirecting(client.getParams(), true);
        HttpPost httpPost = new HttpPost(url);

        // Copies into a List because UrlEncodedFormEntity takes a List rather than an array.
        List<NameValuePair> params = new ArrayList<NameValuePair>(Arrays.asList(nameValuePairs));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Any other status, such as 201 or 500, leaves the error code without reading the
            // body.
            if (statusCode == 200 || statusCode == 204) {
                HttpEntity responseEntity = response.getEntity();
                // A reply without an entity, as a 204 usually is, also stays RESULT_CODE_ERROR.
                if (responseEntity != null) {
                    String responseBody = TextHelper.readFromStream(responseEntity.getContent());
                    resultCode = getResultCodeFromResponse(responseBody);
                }
            }
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }
        // Protocol and I/O exceptions are swallowed, so the initial RESULT_CODE_ERROR is returned.
        return resultCode;
    }

    /**
     * The result is success only when the body parses as JSON and "status" equals "success"
     * exactly (case-sensitive). Non-JSON text or a missing key throws JSONException and yields the
     * error code.
     */
    private int getResultCodeFromResponse(String responseBody) {
        int resultCode = RESULT_CODE_ERROR;
        try {
            JSONObject responseJson = new JSONObject(responseBody);
            String status = responseJson.getString("status");
            if (status.equals("success")) {
                resultCode = RESULT_CODE_SUCCESS;
            }
        } catch (JSONException e) {
        }

        return resultCode;
    }

    public interface OnTaskCompletedListener {
        void onSendSuccess();
        void onSendError(int errorCode);
    }
}
