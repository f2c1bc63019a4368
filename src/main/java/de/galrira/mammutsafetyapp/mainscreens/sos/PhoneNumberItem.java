/*
 * One entry of the preset number list: icon and label resource ids that the list adapter reads
 * through the interface getters, plus the number string itself.
 */
package de.galrira.mammutsafetyapp.mainscreens.sos;

import de.galrira.mammutsafetyapp.helper.style.IconAndTextListItemInterface;

public class PhoneNumberItem implements IconAndTextListItemInterface {

	private int labelId;
	private int iconId;
	private String phoneNumber;

	/**
	 * Arguments come icon first, then label, the reverse of the field order.
	 */
	public PhoneNumberItem(int iconId, int textId, String phoneNumber) {
		this.iconId = iconId;
		this.labelId = textId;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public int getIconId() {
		return iconId;
	}

	@Override
	public int getLabelId() {
		return labelId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
