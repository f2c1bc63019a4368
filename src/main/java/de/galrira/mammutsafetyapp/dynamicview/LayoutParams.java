/*
 * Holds one view's padding, optional top margin and full-width flag, read from a JSON layout
 * object; DynamicView applies them in setLayoutParams. Every key is optional: a missing or
 * non-integer key leaves the constructor's padding argument, no top margin, or false for full
 * width. Numeric values are multiplied by the scale factor and truncated, so padding-top 10 at
 * factor 1.225 becomes 12.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps to set a views layout properties
 */
public class LayoutParams {

	private int paddingTop;
	private int paddingLeft;
	private int paddingBottom;
	private int paddingRight;
	private boolean isFullWidth;
	private int marginTop = 0;
	/**
	 * This flag separates an absent margin-top from an explicit 0, so applyMargins leaves an
	 * existing top margin alone when the key is missing.
	 */
	private boolean hasMarginTop = false;

	public LayoutParams(JSONObject layout, float pixelMultiplyFactor, int paddingTop,
			int paddingLeft, int paddingBottom, int paddingRight) {

		this.paddingTop = paddingTop;
		this.paddingLeft = paddingLeft;
		this.paddingBottom = paddingBottom;
		this.paddingRight = paddingRight;

		try {
			this.paddingTop = (int) (layout.getInt("padding-top") * pixelMultiplyFactor);
		} catch (JSONException e) {
		}
		try {
			this.paddingLeft = (int) (layout.getInt("padding-left") * pixelMultiplyFactor);
		} catch (JSONException e) {
		}
		try {
			this.paddingBottom = (int) (layout.getInt("padding-bottom") * pixelMultiplyFactor);
		} catch (JSONException e) {
		}
		try {
			this.paddingRight = (int) (layout.getInt("padding-right") * pixelMultiplyFactor);
		} catch (JSONException e) {
		}

		try {
			this.marginTop = (int) (layout.getInt("margin-top") * pixelMultiplyFactor);
			this.hasMarginTop = true;
		} catch (JSONException e) {
		}

		try {
			this.isFullWidth = layout.getBoolean("fullwidth");
		} catch (JSONException e) {
		}
	}

	public void applyPadding(View view) {
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public void applyMargins(LinearLayout.LayoutParams layoutParams) {
		if (this.hasMarginTop) {
			layoutParams.topMargin = this.marginTop;
		}
	}

	public boolean isFullWidth() {
		return this.isFullWidth;
	}

}
