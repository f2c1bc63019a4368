/*
 * A variant of the JSON-built button that passes the Facebook button style attribute instead of
 * the default dynamic button style.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;

import de.galrira.mammutsafetyapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicButtonFacebook extends DynamicButton {

	public DynamicButtonFacebook(Context context,
			JSONObject json) throws JSONException {
		super(context, json, R.attr.dynamicButtonFacebookStyle);
	}
}
