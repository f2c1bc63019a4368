/*
 * Inflates a list row holding a plain text view and a circled text view, and fills both from XML
 * attributes in the three-argument constructor. The setters below then change the circle color,
 * the circle text or the row text one at a time.
 */
package de.galrira.mammutsafetyapp.helper.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

public class CircleListItemView extends LinearLayout {

	private TextView textView;
	private CircledTextView circleView;
	
	public CircleListItemView(Context context) {
		this(context, null);
	}

	public CircleListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circleListItemStyle);
	}
	
	public CircleListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    
	    // With this layout as root, inflate attaches circle_list_item to it and returns this view,
	    // so the children are looked up under it.
	    View root = inflate(context, R.layout.circle_list_item, this);
	    
	    textView = (TextView)root.findViewById(R.id.text);
	    circleView = (CircledTextView)root.findViewById(R.id.circled_text);

	    // defStyleAttr is 0 here, so the default style chosen by the two-argument constructor does
	    // not supply these values. An attribute that is not set reads as null.
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);
	    String color, text, circleText;
	    
	    // indices into R.styleable.CustomView: circle color, text, circle text
	    try {
	    	color = a.getString(5);
			text = a.getString(1);	
			circleText = a.getString(2);	
	    } finally {
	    	a.recycle();
	    }
	    
	    
		// A null color becomes the black circle inside setColor.
		circleView.setColor(color);
		circleView.setText(circleText);
		
	    textView.setText(text);
	}
	
	public void setCircleColor(String color) {
		circleView.setColor(color);
	}
	
	public void setCircleText(int resourceId) {
		circleView.setText(resourceId);
	}
	
	public void setText(int resourceId) {
		textView.setText(resourceId);
	}
	
}
