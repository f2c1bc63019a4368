package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/** dynamic imageview for creating images through json data */
public class DynamicImage extends ImageView implements IDynamicLayoutParams {
	
//				{
//				"node"  	:"app-image",
//				"src" 		:"res-drawable-id",
//				"padding"	:"integer", - optional eg 20
//				"padding-horizontal"			...
//				"padding-vertical"				...
//				"margin-right"					...
//				}
	private LayoutParams layout;
	
	public DynamicImage(Context context, JSONObject json, float pixelScaleFactor) throws JSONException {
		this(context);
		
		//src
		String id = json.getString("src");
		// "src" is a drawable resource name. An unknown name resolves to 0.
		int idx = getResources().getIdentifier(id, "drawable", context.getPackageName());
		setImageResource(idx);
		
		// Unlike DynamicText, the image has no style padding to fall back on, so the defaults are
		// 0, and the padding is applied right away.
		layout = new LayoutParams(json, pixelScaleFactor, 0, 0, 0, 0);
		layout.applyPadding(this);
	}
	
	public DynamicImage(Context context) {
		super(context);
	}

	@Override
	public LayoutParams getDynamicLayout() {
		return layout;
	}
}
