package de.galrira.mammutsafetyapp.helper.style;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

/**
 * One row per item, inflated from the given layout: R.id.icon shows the item's icon and R.id.label
 * its label. The checked row is shown by the ListView through the row's activated state.
 */
public class IconAndTextListAdapter extends BaseAdapter {

	private final Activity context;
	private final IconAndTextListItemInterface[] items;
	private final int rowLayoutId;

	public IconAndTextListAdapter(Activity context, IconAndTextListItemInterface[] items, int rowLayoutId) {
		super();
		this.context = context;
		this.items = items;
		this.rowLayoutId = rowLayoutId;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(rowLayoutId, parent, false);
		}

		IconAndTextListItemInterface item = items[position];
		((ImageView) rowView.findViewById(R.id.icon)).setImageResource(item.getIconId());
		((TextView) rowView.findViewById(R.id.label)).setText(context.getString(item.getLabelId()));

		return rowView;
	}
}
