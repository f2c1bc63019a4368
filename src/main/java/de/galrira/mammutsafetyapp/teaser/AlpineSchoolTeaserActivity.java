/*
 * Sign-up teaser screen. The send button builds a RegisterAlpineSchoolTask with the registration
 * URL and the server credentials from string resources, and posts the two text fields as
 * name/value pairs. The task reports back to this activity, which shows the success text on
 * success or the network error overlay on error; the overlay's OK button hides it again. The
 * fields are read when the button is tapped, so each tap sends their current contents.
 */
package de.galrira.mammutsafetyapp.teaser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;
import de.galrira.mammutsafetyapp.overlay.NetworkErrorOverlay;

import org.apache.http.message.BasicNameValuePair;

/**
 * Teaser screen with a short sign-up form for the alpine school. The form is posted as the
 * fields "name" and "email".
 */
public class AlpineSchoolTeaserActivity extends AbstractTeaserActivity implements
        RegisterAlpineSchoolTask.OnTaskCompletedListener, NetworkErrorOverlay.OnOkClickListener {

    public static final String FIELD_NAME = "name";
    public static final String FIELD_EMAIL = "email";

    private EditText nameField;
    private EditText emailField;
    private TextView successText;
    private NetworkErrorOverlay networkErrorOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below; its onContentChanged also hooks up the
        // show_again view in the base class.
        setContentView(R.layout.activity_teaser_alpineschool);

        nameField = (EditText)findViewById(R.id.alpineschool_teaser_name);
        emailField = (EditText)findViewById(R.id.alpineschool_teaser_email);
        successText = (TextView)findViewById(R.id.alpineschool_teaser_success);
        networkErrorOverlay = (NetworkErrorOverlay)findViewById(R.id.network_error_overlay);
        // Routes the overlay's OK button to onOkClick.
        networkErrorOverlay.setListener(this);

        Button btnSend = (Button)findViewById(R.id.alpineschool_teaser_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // A fresh task is built on each tap because an AsyncTask instance can be executed only
        // once.
        new RegisterAlpineSchoolTask(new ResourceManager(this),
                getString(R.string.alpineschool_register_url), this, this)
                .setCredentials(getString(R.string.teaser_server_user),
                        getString(R.string.teaser_server_password))
                .execute(new BasicNameValuePair(FIELD_NAME, nameField.getText().toString()),
                        new BasicNameValuePair(FIELD_EMAIL, emailField.getText().toString()));
    }

    @Override
    public void onSendSuccess() {
        successText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSendError(int errorCode) {
        // The error code is not used; every failure shows the same overlay.
        networkErrorOverlay.show();
    }

    @Override
    public void onOkClick() {
        networkErrorOverlay.hide();
    }

    @Override
    public String getTrackingName() {
        return "Teaser - Alpine School";
    }
}
