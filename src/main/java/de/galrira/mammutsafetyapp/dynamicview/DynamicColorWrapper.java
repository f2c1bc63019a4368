/*
 * A vertical container built from a JSON node. Each entry of its "items" array becomes a child
 * view through DynamicView.getViewFromJSON, added in array order, and the whole group gets a fixed
 * translucent grey background. Its own spacing is parsed into a LayoutParams object that callers
 * fetch through getDynamicLayout; it is not applied here.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.widget.LinearLayout;

import de.galrira.mammutsafetyapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** dynamic wrapper for creating wrapper through json data */
public class DynamicColorWrapper extends LinearLayout implements IDynamicLayoutParams {
	
//				{
//				"node"  	:"app-colorwrapper",
////				"margin-top"				...
////				"padding"					...
//				"items" 		: [
//									{list of items}
//				]
//				}
	private de.galrira.mammutsafetyapp.dynamicview.LayoutParams layout;
	
	public DynamicColorWrapper(Context context,  DynamicView dynamicView, JSONObject json, float pixelScaleFactor) throws JSONException {
		this(context);
		
		setOrientation(LinearLayout.VERTICAL);
		
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			this.addView(dynamicView.getViewFromJSON(item));
		}
		// The four zeros are the fallback padding values, in the same order in which DynamicText
		// passes its style paddings. An empty items array still yields a colored, childless
		// wrapper.
		layout = new de.galrira.mammutsafetyapp.dynamicview.LayoutParams(json, pixelScaleFactor, 0, 0, 0, 0);
		int color = context.getResources().getColor(R.color.mammut_grey_transparent);
		setBackgroundColor(color);
	}
	
	public DynamicColorWrapper(Context context) {
		super(context);
	}

	@Override
	public de.galrira.mammutsafetyapp.dynamicview.LayoutParams getDynamicLayout() {
		// Returns null when the single-argument constructor was used.
		return layout;
	}
}
