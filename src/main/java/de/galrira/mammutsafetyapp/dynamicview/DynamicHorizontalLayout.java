/*
 * A horizontal row built from a JSON node. Each "items" entry becomes a child through
 * DynamicView.getViewFromJSON, added left to right in array order. An optional "vertical-align" of
 * "center" centers the children vertically within the row.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** dynamic linear layout for creating linear layouts through json data */
public class DynamicHorizontalLayout extends LinearLayout {
	
//				{
//				"node"  	:"app-linearlayout",
////				"margin-top"				...
////				"padding"					...
//				"items" 		: [
//									{list of items}
//				]
//
//				}
	
	public DynamicHorizontalLayout(Context context,
                                   DynamicView dynamicView,
                                   JSONObject json) throws JSONException {
		this(context);
		
		setOrientation(LinearLayout.HORIZONTAL);

        // A missing "vertical-align" throws and is swallowed, leaving the default gravity. Any
        // value other than "center" is ignored in the same way.
        try {
            String verticalAlign = json.getString("vertical-align");
            if(verticalAlign.equals("center")) setVerticalGravity(Gravity.CENTER_VERTICAL);
        } catch (JSONException e) {}
		
		JSONArray items = json.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			addView(dynamicView.getViewFromJSON(item));
		}
	}
	
	public DynamicHorizontalLayout(Context context) {
		super(context);
	}
}
