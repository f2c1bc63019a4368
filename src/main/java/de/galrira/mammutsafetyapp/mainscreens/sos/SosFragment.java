/*
 * Emergency screen that keeps two numbers, one to dial and one to text, and shows the device's
 * current position. A number comes from typing, from a contact chosen in the system picker (its
 * result read by a cursor loader whose id is the request code), or from the preset list dialog.
 * Every path ends in savePhoneNumber, which writes to default shared preferences; focus loss and
 * onPause also save. The PositionProvider runs between onResume and onPause, and its callbacks
 * toggle positionText's visibility, which startSosSms then reads to decide whether the message
 * includes coordinates.
 */
package de.galrira.mammutsafetyapp.mainscreens.sos;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.ResourceManager;
import de.galrira.mammutsafetyapp.helper.math.NumberToLanguageConverter;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;
import de.galrira.mammutsafetyapp.overlay.WarningScreenObject;
import de.galrira.mammutsafetyapp.providers.PositionProvider;
import de.galrira.mammutsafetyapp.providers.views.PositionStatesView;

import java.util.Locale;

public class SosFragment extends MainNavigationFragment implements PositionProvider.PositionListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "HomeFragment";
	/**
	 * Request codes also serve as loader ids and as the selector in every switch that picks the
	 * phone or SMS field, so the two values must stay distinct.
	 */
	private static final int REQUEST_CODE_PHONE_NUMBER_PHONE = 1;
	private static final int REQUEST_CODE_PHONE_NUMBER_SMS = 2;
	/**
	 * Preference keys for the last saved numbers, read back in onCreateView.
	 */
	private static final String PREF_PHONE_NUMBER_PHONE = "phone_number_phone";
	private static final String PREF_PHONE_NUMBER_SMS = "phone_number_sms";
	private static final String PREF_WARNING_SCREEN_DISABLED = "sos_warning_screen_disabled";
	private static final String BUNDLE_CONTACT_URI = "bundle_contact_uri";

	private TextView phoneNumberText;
	private ImageButton fromPhonebookPhoneButton;
	private ImageButton fromListPhoneButton;
	private Button sosButtonPhone;
	private TextView smsNumberText;
	private ImageButton fromPhonebookSmsButton;
	private Button sosButtonSms;
	private TextView positionText;
	private PositionStatesView positionStates;
	private PositionProvider positionProvider;

	private ResourceManager resourceManager;
	/**
	 * Two separate dialog instances, each with a listener bound to one field, so a choice from
	 * either lands in the right text view.
	 */
	private ChoosePhoneNumberDialogFragment chooseNumberDialogForPhone;
	private ImageButton showWarningButton;
	private ChoosePhoneNumberDialogFragment chooseNumberDialogForSms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resourceManager = new ResourceManager(getActivity());
		// The provider reports back through this fragment's PositionListener methods; it is only
		// started in onResume.
		positionProvider = new PositionProvider(getActivity(), this);

		chooseNumberDialogForPhone = new ChoosePhoneNumberDialogFragment();
		chooseNumberDialogForPhone.setListener(new ChoosePhoneNumberDialogFragment.PhoneNumberSelectedListener() {

			@Override
			public void onPhoneNumberSelected(String number, String name) {
				displayAndSavePhoneNumber(REQUEST_CODE_PHONE_NUMBER_PHONE, number, name);

			}
		});

		chooseNumberDialogForSms = new ChoosePhoneNumberDialogFragment();
		chooseNumberDialogForSms.setListener(new ChoosePhoneNumberDialogFragment.PhoneNumberSelectedListener() {

			@Override
			public void onPhoneNumberSelected(String number, String name) {
				displayAndSavePhoneNumber(REQUEST_CODE_PHONE_NUMBER_SMS, number, name);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_sos, container, false);

		positionStates = (PositionStatesView) rootView.findViewById(R.id.sos_position_states);
		positionStates.setPositionProvider(positionProvider);

		positionText = (TextView) rootView.findViewById(R.id.sos_position_txt);
		phoneNumberText = (TextView) rootView.findViewById(R.id.sos_phone_number_textfield);
		smsNumberText = (TextView) rootView.findViewById(R.id.sos_sms_number_textfield);
		fromPhonebookPhoneButton = (ImageButton) rootView.findViewById(R.id.sos_btn_from_phonebook_phone);
		fromListPhoneButton = (ImageButton) rootView.findViewById(R.id.sos_btn_from_list_phone);
		fromPhonebookSmsButton = (ImageButton) rootView.findViewById(R.id.sos_btn_from_phonebook_sms);
		sosButtonPhone = (Button) rootView.findViewById(R.id.sos_btn_phone);
		sosButtonSms = (Button) rootView.findViewById(R.id.sos_btn_sms);
		showWarningButton = (ImageButton) rootView.findViewById(R.id.sos_btn_warning);
		
		fromPhonebookPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startChoosePhoneNumberIntent(REQUEST_CODE_PHONE_NUMBER_PHONE);
			}
		});

		fromPhonebookSmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startChoosePhoneNumberIntent(REQUEST_CODE_PHONE_NUMBER_SMS);
			}
		});

		// Only the phone field has a preset-list button; the SMS field is filled by typing or from
		// contacts.
		fromListPhoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNumberList(REQUEST_CODE_PHONE_NUMBER_PHONE);
			}
		});

		sosButtonPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSosCall();
			}
		});

		sosButtonSms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSosSms();
			}
		});
		
		showWarningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWarningScreen();
			}
		});

		
		// Attached before the saved numbers are restored below, so restoring a non-empty number
		// enables its SOS button through the watcher.
		phoneNumberText.addTextChangedListener(new DisableWhenEmptyWatcher(sosButtonPhone));
		smsNumberText.addTextChangedListener(new DisableWhenEmptyWatcher(sosButtonSms));
		
		phoneNumberText.setOnFocusChangeListener(new SaveNumberOnLostFocusListener(REQUEST_CODE_PHONE_NUMBER_PHONE));
		smsNumberText.setOnFocusChangeListener(new SaveNumberOnLostFocusListener(REQUEST_CODE_PHONE_NUMBER_SMS));

		// An empty string is the default, so on first use both fields start empty.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		phoneNumberText.setText(preferences.getString(PREF_PHONE_NUMBER_PHONE, ""));
		smsNumberText.setText(preferences.getString(PREF_PHONE_NUMBER_SMS, ""));
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both pick requests share one path; a cancelled pick (result not OK) changes nothing.
		switch (requestCode) {
		case REQUEST_CODE_PHONE_NUMBER_PHONE:
		case REQUEST_CODE_PHONE_NUMBER_SMS:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactUri = data.getData();
				Bundle bundle = new Bundle();
				
				// The contact URI travels as a string because loader arguments are a Bundle;
				// onCreateLoader parses it back.
				bundle.putString(BUNDLE_CONTACT_URI, contactUri.toString());

				// The request code becomes the loader id so onLoadFinished knows which field to
				// fill; restartLoader drops any earlier loader with that id, so a new pick always
				// queries the newly picked URI.
				getLoaderManager().restartLoader(requestCode, bundle, this);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume starts from "searching" with no coordinates shown, so an SMS sent before the
		// first fix uses the no-position text.
		positionText.setVisibility(View.GONE);
		positionStates.setState(PositionStatesView.PositionState.SEARCHING);
		positionProvider.start();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves both fields here because a field still holding focus has not triggered its focus
		// listener yet.
		savePhoneNumber(REQUEST_CODE_PHONE_NUMBER_PHONE);
		savePhoneNumber(REQUEST_CODE_PHONE_NUMBER_SMS);
		positionProvider.stop();
	}

	@Override
	public InfoOverlayObject getInfoOverlayLayoutValue() {
		return new InfoOverlayObject(R.string.sos_overlay_headline, R.raw.layout_sos_info, overlayBackgroundId);
	}
	
	@Override
	public WarningScreenObject getWarningScreenValue() {
		return new WarningScreenObject(getString(R.string.sos_warning), PREF_WARNING_SCREEN_DISABLED, overlayBackgroundId);
	}

	@Override
	public void onPositionChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// The text is two lines, latitude then longitude, each formatted by
		// NumberToLanguageConverter for the app's current language; startSosSms puts this exact
		// text into the message.
		Locale currentLocale = resourceManager.getCurrentLanguage();

		StringBuilder builder = new StringBuilder();
		builder.append(NumberToLanguageConverter.latitudeToAngleMinutesSeconds(latitude, currentLocale, getActivity())).append("\n");
		builder.append(NumberToLanguageConverter.longitudeToAngleMinutesSeconds(longitude, currentLocale, getActivity()));
		
		positionText.setText(builder.toString());
		// Visibility is the only record of whether a fix exists; startSosSms checks it.
		positionText.setVisibility(View.VISIBLE);
		positionStates.setState(PositionStatesView.PositionState.OK);
	}

	@Override
	public void onPositionUnavailable() {
	// Hidden again so a later SMS does not carry a position that is no longer current.
	positionText.setVisibility(View.GONE);
		positionStates.setState(PositionStatesView.PositionState.UNAVAILABLE);
	}

	@Override
	public void onGpsStarted() {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		
		// Ids other than the two request codes get a null loader.
		if (id == REQUEST_CODE_PHONE_NUMBER_PHONE || id == REQUEST_CODE_PHONE_NUMBER_SMS) {
			// Phone.DATA holds the number and DISPLAY_NAME the contact's name; the picker was
			// limited to phone entries, so the URI names a phone row that has both columns.
			String[] projection = { Phone.DATA, Phone.DISPLAY_NAME };
			Uri contactUri = Uri.parse(args.getString(BUNDLE_CONTACT_URI));
			loader = new CursorLoader(getActivity(), contactUri, projection, null, null, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		// An empty cursor leaves both fields unchanged.
		if ((id == REQUEST_CODE_PHONE_NUMBER_PHONE || id == REQUEST_CODE_PHONE_NUMBER_SMS) && cursor.moveToFirst()) {
			int numberColumn = cursor.getColumnIndex(Phone.DATA);
			String number = cursor.getString(numberColumn);
			int nameColumn = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			String name = cursor.getString(nameColumn);

			displayAndSavePhoneNumber(id, number, name);
			// Read once per pick: a loader kept across a rotation or a change of the contact
			// would deliver it again over a number typed since.
			getLoaderManager().destroyLoader(id);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * show() only schedules a transaction. executePendingTransactions runs it now, so the dialog's
	 * onCreateDialog has built its list before setCurrentNumber marks the current entry.
	 */
	private void showNumberList(int requestCode) {
		switch (requestCode) {
		case REQUEST_CODE_PHONE_NUMBER_PHONE:
			chooseNumberDialogForPhone.show(getFragmentManager(), getTag());
			getFragmentManager().executePendingTransactions();
			chooseNumberDialogForPhone.setCurrentNumber(phoneNumberText.getText().toString());
			break;
		case REQUEST_CODE_PHONE_NUMBER_SMS:
			chooseNumberDialogForSms.show(getFragmentManager(), getTag());
			getFragmentManager().executePendingTransactions();
			chooseNumberDialogForSms.setCurrentNumber(smsNumberText.getText().toString());
			break;
		}
	}

	/**
	 * Shared end point for contact picks and list picks: writes the number into the field chosen
	 * by requestCode, shows "name: number" as a toast, then saves at once rather than waiting for
	 * focus loss or onPause. An unknown code still shows the toast, but no field is changed and
	 * nothing is saved.
	 */
	private void displayAndSavePhoneNumber(int requestCode, String number, String name) {
		switch (requestCode) {
		case REQUEST_CODE_PHONE_NUMBER_PHONE:
			phoneNumberText.setText(number);
			break;
		case REQUEST_CODE_PHONE_NUMBER_SMS:
			smsNumberText.setText(number);
			break;
		}

		Toast.makeText(getActivity(), name + ": " + number, Toast.LENGTH_SHORT).show();
		savePhoneNumber(requestCode);
	}

	/**
	 * Limiting the type to phone entries makes the picker return a phone data URI rather than a
	 * whole contact, and onCreateLoader queries that URI.
	 */
	private void startChoosePhoneNumberIntent(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		intent.setType(Phone.CONTENT_TYPE);
		startActivityForResult(intent, requestCode);
	}

	private void startSosCall() {
		String phoneNumber = phoneNumberText.getText().toString();

		// ACTION_DIAL only opens the dialer with the number filled in, and the user still starts
		// the call. fromParts puts the raw field text in as the tel: scheme-specific part.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.fromParts("tel", phoneNumber, null));
		startActivity(intent);
	}

	private void startSosSms() {
		String phoneNumber = smsNumberText.getText().toString();
		
		String smsBodyText;
		// positionText is visible only after a fix (see onPositionChanged), so its visibility
		// picks the template; the shown coordinates are passed as the format argument.
		if (positionText.getVisibility() == View.GONE) {
			smsBodyText = getString(R.string.sos_message_sms_no_position);
		} else {
			smsBodyText = getString(R.string.sos_message_sms, positionText.getText());
		}
		
		// The sms: URI names the recipient and the sms_body extra pre-fills the text; the message
		// is sent from the messaging app, not from here.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
		smsIntent.putExtra("sms_body", smsBodyText);
		startActivity(smsIntent);
	}

	/**
	 * Stores whatever the field holds now, an empty string included; apply() writes in the
	 * background without blocking.
	 */
	private void savePhoneNumber(int requestId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		switch (requestId) {
		case REQUEST_CODE_PHONE_NUMBER_PHONE:
			preferences.edit().putString(PREF_PHONE_NUMBER_PHONE, phoneNumberText.getText().toString()).apply();
			break;
		case REQUEST_CODE_PHONE_NUMBER_SMS:
			preferences.edit().putString(PREF_PHONE_NUMBER_SMS, smsNumberText.getText().toString()).apply();
			break;
		}
	}
	
	@Override
	public String getTrackingName() {
		return "SOS";
	}
	
	/**
	 * Saves a field's number as soon as it loses focus, so typed edits persist without a confirm
	 * step.
	 */
	private class SaveNumberOnLostFocusListener implements View.OnFocusChangeListener {

		private int requestId;

		public SaveNumberOnLostFocusListener(int requestId) {
			this.requestId = requestId;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				savePhoneNumber(requestId);
			}
		}
	}
	
	/**
	 * Keeps an SOS button enabled only while its number field has text; for example, deleting the
	 * last digit disables the button and typing one digit enables it again.
	 */
	private class DisableWhenEmptyWatcher implements TextWatcher
	{
		private View viewToDisable;

		public DisableWhenEmptyWatcher(View viewToDisable) {
			this.viewToDisable = viewToDisable;

		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			viewToDisable.setEnabled(s.length() > 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
