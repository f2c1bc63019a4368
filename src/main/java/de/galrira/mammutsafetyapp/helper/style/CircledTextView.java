/*
 * A TextView whose background is a circle drawable picked by color name, first from the XML color
 * attribute and later from calls to setColor.
 */
package de.galrira.mammutsafetyapp.helper.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

public class CircledTextView extends TextView {

	public CircledTextView(Context context) {
		this(context, null);
	}

	public CircledTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circledTextStyle);
	}
	
	public CircledTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    
	    // Passing 0 as defStyleAttr means the default style chosen above does not supply the
	    // color.
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
	    String bgColor = null;
	    
	    // index of the circle color in R.styleable.CustomView
	    try {
	    	bgColor = a.getString(5);
	    } finally {
	    	a.recycle();
	    }
		
	    setColor(bgColor);
	}
	
	/**
	 * Matching is exact and case-sensitive, so "Red" or any unknown name falls to the black
	 * circle. Null is replaced before the switch because switching on a null String throws
	 * NullPointerException.
	 */
	public void setColor(String color) {
		if (color == null) {
			color = "black";
		}
		
		switch (color) {
		case "black":
			setBackgroundResource(R.drawable.circle_black);
			break;
		case "red":
			setBackgroundResource(R.drawable.circle_red);
			break;
		case "yellow":
			setBackgroundResource(R.drawable.circle_yellow);
			break;
		case "green":
			setBackgroundResource(R.drawable.circle_green);
			break;
		default:
			setBackgroundResource(R.drawable.circle_black);
			break;
		}
	}
	
}
