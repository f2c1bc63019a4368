/*
 * A second-level headline ("app-h2") built from JSON. All parsing is done by DynamicText; this
 * class only supplies the small-headline style attribute, whose paddings become the fallback
 * spacing.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;

import de.galrira.mammutsafetyapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicHeadlineSmall extends DynamicText {
	
//	{
//	"node"  	:"app-h2",		
//	"text"  	:"text-string",
////				{required-custom-style-parameters}
////				"padding"					...
//	}
	
	public DynamicHeadlineSmall(Context context, JSONObject json, float pixelScaleFactor) throws JSONException {
		super(context, json, R.attr.dynamicHeadlineStyleSmall, pixelScaleFactor);
	}
	
	public DynamicHeadlineSmall(Context context) {
		super(context);
	}
}
