/*
 * Base class for JSON-built text views. The constructor applies the given style attribute and
 * records the resulting paddings as fallbacks in a LayoutParams built from the JSON. It then
 * resolves the "text" string resource by name and hands its id to setTextCustom, which subclasses
 * override to change how the text is set.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicText extends TextView implements IDynamicLayoutParams {

	//protected because overriding of setTextCustom could need it
	protected JSONObject json;
	private LayoutParams layout;
	
	public DynamicText(
            Context context,
            JSONObject json,
            int defStyle,
            float pixelScaleFactor) throws JSONException {

		// The paddings read below come from this style, so the super call must run before the
		// getPadding calls.
		super(context, null, defStyle);
		this.json = json;
		layout = new LayoutParams(
                json,
                pixelScaleFactor,
                getPaddingTop(),
                getPaddingLeft(),
                getPaddingBottom(),
                getPaddingRight());
		
		String id = json.getString("text");
		int idx = getResources().getIdentifier(id, "string", context.getPackageName());
		setTextCustom(idx);
	}
	
	public DynamicText(Context context) {
		super(context);
	}

	@Override
	public LayoutParams getDynamicLayout() {
		return layout;
	}
	
	protected void setTextCustom(int idx) {
		setText(idx);
	}
}
