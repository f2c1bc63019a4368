/*
 * A wrapper holding one circled text view built from JSON. "text" is a string resource name
 * resolved by name, and "color" is passed to the view as given. After adding the child, it
 * replaces the child's layout params with a copy that adds a right margin and a doubled bottom
 * margin.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.widget.RelativeLayout;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.style.CircledTextView;

import org.json.JSONException;
import org.json.JSONObject;

/** dynamic wrapper for creating circled text through json data */
public class DynamicTextCircled extends RelativeLayout {
	
//				{
//				"node"  	:"app-circledtext",
//				"text" 		:"id-string",
//				"color"		:"#code" || "app-color"
//	}
	
	public DynamicTextCircled(Context context, JSONObject json) throws JSONException {
		this(context);
		
		//text
		String id = json.getString("text");
		int idx = getResources().getIdentifier(id, "string", context.getPackageName());
		
		//color
		String color = json.getString("color");
		
		final CircledTextView circledText = new CircledTextView(context);
		circledText.setText(idx);
		circledText.setColor(color);
		
		this.addView(circledText);
		
		// The params assigned by addView are copied so that the width and height stay as they are,
		// and only the margins change. For example, a paragraph bottom padding of 10px gives a
		// 20px bottom margin.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(circledText.getLayoutParams());
		p.rightMargin = getResources().getDimensionPixelSize(R.dimen.circledtext_margin_right);
		p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.paragraph_padding_bottom) * 2;
		circledText.setLayoutParams(p);
	}
	
	public DynamicTextCircled(Context context) {
		super(context);
	}
}
