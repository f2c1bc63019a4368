/*
 * Exposes two int ids for a list item: an icon and a label.
 */
package de.galrira.mammutsafetyapp.helper.style;

public interface IconAndTextListItemInterface {

	public int getIconId();
	public int getLabelId();
	
}
