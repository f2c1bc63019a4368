/*
 * Feeds the menu model's array into a navigation list. Each non-null item becomes a row with its
 * label and icon, and each null entry becomes a disabled divider row. A recycled row is reused
 * only when it was inflated for the same kind of entry, which is checked through a string tag set
 * at inflation.
 */
package de.galrira.mammutsafetyapp.navigation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

public class NavigationListAdapter extends BaseAdapter {

	private static final String VIEW_TAG_LIST_DIVIDER = "divider";
	private static final String VIEW_TAG_LIST_ITEM = "item";

	private final Activity context;
	private MainMenuModel.MenuItem[] items;

	public NavigationListAdapter(Activity context, MainMenuModel menuModel) {
		super();
		this.context = context;

		// Get navigation items from model
		items = menuModel.getItems();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the MenuItem; getItemAt on the model maps a
		// position to its item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Divider rows report disabled, so the list does not treat them as selectable.
		MainMenuModel.MenuItem menuItem = items[position];
		// Enable data item rows
		return menuItem != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MainMenuModel.MenuItem menuItem = items[position];

		String viewTag = menuItem == null ? VIEW_TAG_LIST_DIVIDER : VIEW_TAG_LIST_ITEM;
		View rowView = convertView;
		// A recycled row may be a divider; reusing one for an item would make findViewById return
		// null for the label and icon and fail below.
		if (convertView == null || !convertView.getTag().equals(viewTag)) {
			rowView = getViewForItem(menuItem);
		}
		
		// Set data if menuItem views
		if (menuItem != null) {
			String label = context.getString(menuItem.getLabelId());
			TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
			txtTitle.setText(label);
			ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
			imageView.setImageResource(menuItem.getIconId());
		}

		return rowView;
	}

	/**
	 * Inflates without attaching to a parent and tags the view with its kind, which getView
	 * compares on reuse.
	 */
	private View getViewForItem(MainMenuModel.MenuItem item) {
		View rowView;
		LayoutInflater inflater = context.getLayoutInflater();
		if (item == null) {
			rowView = inflater.inflate(R.layout.navigation_drawer_list_item_empty, null, true);
			rowView.setTag(VIEW_TAG_LIST_DIVIDER);
		} else {
			rowView = inflater.inflate(R.layout.navigation_drawer_list_item, null, true);
			rowView.setTag(VIEW_TAG_LIST_ITEM);
		}
		return rowView;
	}
}
