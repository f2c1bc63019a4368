/*
 * Builds a vertical list of views from a JSON array stored in a raw resource. The two-argument
 * constructor reads the resource as UTF-8 text and parses it. For each entry meant for Android,
 * getViewFromJSON picks a view class by the entry's "type", and the result is added as a child.
 * Children get their final margins and padding only later, when onAttachedToWindow passes them
 * through setLayoutParams, which recurses into nested linear layouts. The scale factor computed in
 * the constructor is handed to several child views for sizing.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This view let you create views dynamically based of a json String.
 * 
 */
public class DynamicView extends LinearLayout {

	private static final String	TYPE_HEADLINE			= "headline";
	private static final String	TYPE_HEADLINE_SMALL		= "headline-small";
	private static final String	TYPE_CIRCLED_TEXT		= "circled-text";
	private static final String	TYPE_PARAGRAPH			= "paragraph";
	private static final String	TYPE_BUTTON				= "button";
	private static final String	TYPE_BUTTON_FACEBOOK	= "button-facebook";
	private static final String	TYPE_CIRCLE_LIST_ITEM	= "circle-list-item";
	private static final String	TYPE_COLOR_WRAPPER		= "color-wrapper";
	private static final String	TYPE_IMAGE				= "image";
	private static final String	TYPE_HORIZONTAL			= "horizontal";

	private static final String	TAG	= "DynamicView";

	private float pixelScaleFactor;

	public DynamicView(Context context, int jsonResource) {
		this(context);
		setOrientation(VERTICAL);
		float screenDensity = context.getResources().getDisplayMetrics().density;
		// The factor grows faster than the density itself: density 2 gives 2^1.5 × 160/240 ≈ 1.89,
		// and density 1 gives about 0.67.
		pixelScaleFactor = (float) (Math.pow(screenDensity, 1.5) * 160f / 240f);

		String jsonString;

		try {
			jsonString = loadRawString(jsonResource);
		} catch (IOException e) {
			// The constructor declares no checked exceptions, so a read failure is rethrown
			// unchecked and aborts building the view.
			throw new RuntimeException(e.toString());
		}

		try {
			JSONArray json = new JSONArray(jsonString);
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				String platform = null;
				try {
					// A missing "platform" key makes getString throw; the empty catch leaves
					// platform null, so the entry is kept.
					platform = object.getString("platform");
				} catch (JSONException e) {
				}

				if (platform == null || platform.equals("android")) {
					addView(getViewFromJSON(object));
				}
			}
		} catch (JSONException e) {
			// Malformed JSON, an element that is not an object, or an entry without "type" all end
			// up here.
			throw new RuntimeException(e.toString());
		}
	}

	public DynamicView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This runs after the constructor added the children, so each child already has layout
		// params from addView for setLayoutParams to adjust.
		int numChildren = getChildCount();
		for (int i = 0; i < numChildren; i++) {
			View view = getChildAt(i);
			setLayoutParams(view);
		}
	}

	public View getViewFromJSON(JSONObject object) throws JSONException {

		String type = object.getString("type");

		switch (type) {
		case TYPE_HEADLINE:
			return new DynamicHeadline(getContext(), object, pixelScaleFactor);
		case TYPE_HEADLINE_SMALL:
			return new DynamicHeadlineSmall(getContext(), object, pixelScaleFactor);
		case TYPE_CIRCLED_TEXT:
			return new DynamicTextCircled(getContext(), object);
		case TYPE_PARAGRAPH:
			return new DynamicParagraph(getContext(), object, pixelScaleFactor);
		case TYPE_BUTTON:
			return new DynamicButton(getContext(), object);
		case TYPE_BUTTON_FACEBOOK:
			return new DynamicButtonFacebook(getContext(), object);
		case TYPE_CIRCLE_LIST_ITEM:
			return new DynamicCircleListItem(getContext(), object);
		case TYPE_COLOR_WRAPPER:
			return new DynamicColorWrapper(getContext(), this, object, pixelScaleFactor);
		case TYPE_IMAGE:
			return new DynamicImage(getContext(), object, pixelScaleFactor);
		case TYPE_HORIZONTAL:
			return new DynamicHorizontalLayout(getContext(), this, object);
		default:
			// Any type not listed above fails the whole view build instead of being skipped.
			throw new RuntimeException("View type " + type + " no supported for DynamicView.");
		}
	}

	private void setLayoutParams(View view) {

		// The cast requires the child to sit in a LinearLayout; a child with another kind of
		// parent would throw ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		int screenMargin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

		// This is an exact class comparison, so a subclass of DynamicImage keeps its width.
		if (view.getClass().equals(DynamicImage.class)) {
			// images wrap their content instead of filling the width
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}

		if (view instanceof IDynamicLayoutParams) {

			de.galrira.mammutsafetyapp.dynamicview.LayoutParams dynamicLayout = ((IDynamicLayoutParams) view)
					.getDynamicLayout();

			if (!dynamicLayout.isFullWidth()) {
				// Side margins are set first, and applyMargins afterwards changes only the top
				// margin, so both can take effect.
				params.setMargins(screenMargin, 0, screenMargin, 0);
			}
			dynamicLayout.applyPadding(view);
			dynamicLayout.applyMargins(params);

		} else {
			// default
			params.setMargins(screenMargin, 0, screenMargin, 0);

			// This is an exact class match, so subclasses of DynamicButton get no bottom margin.
			if (view.getClass().equals(DynamicButton.class)) {
				// all inline buttons should have an margin at the bottom
				params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
			}
		}

		// Reassigning the params makes the view request a new layout with the changed values.
		view.setLayoutParams(params);

		// Nested children go through the same rules again, so a non-full-width child inside a
		// container is also indented relative to that container.
		if (view instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) view;
			// set the layout params for every child in this LinearLayout
			for (int i = 0; i < layout.getChildCount(); i++) {
				setLayoutParams(layout.getChildAt(i));
			}
		}

	}

	/**
	 * Loads raw resource into a string.
	 * 
	 * @param resource
	 *            id of the resource
	 * @return string representation of the resource.
	 * @throws IOException
	 *             if any error occures.
	 */
	private String loadRawString(int resource) throws IOException {
		InputStream is = getResources().openRawResource(resource);
		Writer writer = new StringWriter();

		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return writer.toString();
	}
}
