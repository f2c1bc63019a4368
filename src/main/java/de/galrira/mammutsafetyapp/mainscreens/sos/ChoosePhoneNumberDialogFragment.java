/*
 * Dialog that lists fixed emergency numbers, each with a flag icon and a label, and reports the
 * tapped one to a listener. onCreateDialog builds the list from items through
 * IconAndTextListAdapter, so a click position maps straight into items, and onClick turns it into
 * the number and the label text. The owner sets the listener before showing and may call
 * setCurrentNumber once the dialog exists to mark the entry matching the number already in use.
 */
package de.galrira.mammutsafetyapp.mainscreens.sos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.style.IconAndTextListAdapter;

public class ChoosePhoneNumberDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	public interface PhoneNumberSelectedListener {
		public void onPhoneNumberSelected(String number, String name);
	}

	private ListView numberListView;

	/**
	 * Order matters: click positions and checked positions both index this array directly.
	 */
	private PhoneNumberItem[] items = { 
			new PhoneNumberItem(R.drawable.ic_lang_ch, R.string.sos_number_switzerland, "1414"),
			new PhoneNumberItem(R.drawable.ic_lang_au, R.string.sos_number_austria, "140"),
			new PhoneNumberItem(R.drawable.ic_lang_fra, R.string.sos_number_france, "112"), 
			new PhoneNumberItem(R.drawable.ic_lang_ita, R.string.sos_number_italy, "118"),
			new PhoneNumberItem(R.drawable.ic_lang_eu, R.string.sos_number_europe, "112") };

	private PhoneNumberSelectedListener listener = null;

	public void setListener(PhoneNumberSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);

		builder.setAdapter(new IconAndTextListAdapter(getActivity(), items, R.layout.sos_phone_number_list_item), this);
		builder.setNegativeButton(android.R.string.cancel, null);

		AlertDialog dialog = builder.create();
		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.navigation_drawer_divider_height_small);
		dialog.getListView().setDividerHeight(dividerHeight);

		numberListView = dialog.getListView();
		// Single-choice mode is what lets setCurrentNumber show exactly one entry as checked.
		numberListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			// which is the adapter position, and the adapter was built from this same array, so it
			// is a valid index.
			PhoneNumberItem item = items[which];
			listener.onPhoneNumberSelected(item.getPhoneNumber(), getString(item.getLabelId()));
		}
	}

	/**
	 * Marks the first entry whose number equals currentNumber; for example "112" checks index 2,
	 * not the later "112" at index 4. No match leaves nothing checked. numberListView is only set
	 * in onCreateDialog, so the dialog must already be created.
	 */
	public void setCurrentNumber(String currentNumber) {
		int currentNumberIndex = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i].getPhoneNumber().equals(currentNumber)) {
				currentNumberIndex = i;
				break;
			}
		}
		
		if (currentNumberIndex != -1) {
			numberListView.setItemChecked(currentNumberIndex, true);
		}
	}
}
