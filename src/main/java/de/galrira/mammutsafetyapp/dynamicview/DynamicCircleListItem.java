/*
 * Wraps one circle list item view built from a JSON node. "text" and "circle-text" are string
 * resource names resolved by name, while "circle-color" is handed to the view as a raw string. The
 * wrapper adds bottom padding from a dimension resource, so consecutive items get a gap between
 * them.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.widget.RelativeLayout;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.style.CircleListItemView;

import org.json.JSONException;
import org.json.JSONObject;

/** dynamic wrapper for creating circlelistitem through json data */
public class DynamicCircleListItem extends RelativeLayout {
	
//	{
//	"node"			:"app-circlelistitem",
//	"text"  		:"id-string",
//	"circle-text"	:"id-string",
//	"circle-color"	:"app-color",
//	}
	
	public DynamicCircleListItem(Context context, JSONObject json) throws JSONException {
		// Chains to the plain constructor first so that the layout exists before the child is
		// configured and added. Any missing key throws a JSONException out of the constructor
		// before the child is added.
		this(context);
		
		CircleListItemView circlelistitem = new CircleListItemView(context);
		
		//text
		String id = json.getString("text");
		int idx = getResources().getIdentifier(id, "string", context.getPackageName());
		circlelistitem.setText(idx);
		
		//circle-text
		id = json.getString("circle-text");
		idx = getResources().getIdentifier(id, "string", context.getPackageName());
		circlelistitem.setCircleText(idx);
		
		//circle-color
		String color = json.getString("circle-color");
		circlelistitem.setCircleColor(color);
		
		setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.circlelistitem_padding_bottom));
		
		this.addView(circlelistitem);
	}
	
	public DynamicCircleListItem(Context context) {
		super(context);
	}
}
