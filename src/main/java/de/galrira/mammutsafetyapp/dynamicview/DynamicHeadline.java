package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;

import de.galrira.mammutsafetyapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/** dynamic text for creating headlines through json data */
public class DynamicHeadline extends DynamicText {
	
//				{
//				"node"  	:"app-h1",			
//				"text"  	:"text-string",
////				{required-custom-style-parameters}
////				"padding"					...
//				}
	
	public DynamicHeadline(Context context, JSONObject json, float pixelScaleFactor) throws JSONException {
		// Same JSON handling as DynamicText. Only the style attribute makes this a headline.
		super(context, json, R.attr.dynamicHeadlineStyle, pixelScaleFactor);
	}
	
	public DynamicHeadline(Context context) {
		super(context);
	}
}
