/*
 * Builds a button from a JSON node whose "text" and "url" hold string resource names, looked up by
 * name at runtime. The resolved url is wired as the click target, with tracking when a
 * "tracking-label" is present. Both public constructors chain to the private one first, so the
 * style attribute is applied before init reads the JSON.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.NavigationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** dynamic button for creating buttons through json data */
public class DynamicButton extends Button {
	
//				{
//				"node"  	:"app-button",
//				"text"  	:"id-string",
//				"url"   	:"id-string",
//				"tracking-label" : "string-id"
//				}
	
	private static int defStyle = R.attr.dynamicButtonStyle;
	
	public DynamicButton(Context context, JSONObject json, int defStyle) throws JSONException {
		
		this(context, defStyle);
		init(context, json);
	}

	public DynamicButton(Context context, JSONObject json) throws JSONException {

		this(context, defStyle);
		init(context, json);
	}
	
	private void init(Context context, JSONObject json) throws JSONException {
		String id;
		int idx;
		
		id = json.getString("text");
		idx = getResources().getIdentifier(id, "string", context.getPackageName());
		setText(idx);
		
		id = json.getString("url");
		idx = getResources().getIdentifier(id, "string", context.getPackageName());
		String url = getResources().getString(idx);
		
		// A missing "tracking-label" makes getString throw, which selects the plain link instead.
		// A missing "text" or "url" is not caught and propagates out of the constructor.
		try {
			String label = json.getString("tracking-label");
			// The cast requires the button's context to be an Activity.
			NavigationHelper.linkToUrlWithTracking(
					(Activity) getContext(), this, url, label);
		} catch (JSONException e) {
			NavigationHelper.linkToUrl(
					(Activity) getContext(), this, url);
		}
	}
	
	private DynamicButton(Context context, int defStyle) {
		super(context, null, defStyle);
	}
}
