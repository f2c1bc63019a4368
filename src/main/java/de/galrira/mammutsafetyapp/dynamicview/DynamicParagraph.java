/*
 * Paragraph text built from JSON. When the optional "html" flag is true, links become clickable,
 * and each link span is restyled with no underline and with the Link text appearance. It hooks in
 * by overriding setTextCustom, which the DynamicText constructor calls after storing json, so the
 * inherited json field is already set when this runs.
 */
package de.galrira.mammutsafetyapp.dynamicview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.style.NoUnderlineSpan;

import org.json.JSONException;
import org.json.JSONObject;

/** dynamic textview for creating paragraphs through json data */
public class DynamicParagraph extends DynamicText {
	
//				{
//				"node"  	:"app-text",
//				"text"  	:"text-string",
//				"html"  	:"boolean-optional"
////				{required-custom-style-parameters}
////				"padding"					...
//				}
	
	public DynamicParagraph(Context context, JSONObject json, float pixelScaleFactor) throws JSONException {
		super(context, json, R.attr.dynamicParagraphStyle, pixelScaleFactor);
	}
	
	public DynamicParagraph(Context context) {
		super(context);
	}
	
	@Override
	protected void setTextCustom(int idx) {
		setText(idx);
		
		boolean html = false;
		try {
			// An absent or non-boolean "html" throws here and leaves html false, so plain text is
			// kept.
			html = json.getBoolean("html");
		} catch (JSONException e) {}
		if (html) {
			setMovementMethod(LinkMovementMethod.getInstance());
			setText(idx);
			styleLinks();
		}
	}
	
	private void styleLinks() {
		SpannableStringBuilder sp = new SpannableStringBuilder(getText());
		// Spans are collected over the whole text and edited in a copy. The view only shows the
		// restyled links once setText(sp) below replaces its text.
		URLSpan[] spans = sp.getSpans(0, this.length(), URLSpan.class);
		for (URLSpan span : spans ) {
			int start = sp.getSpanStart(span);
			int end = sp.getSpanEnd(span);
			sp.setSpan(new NoUnderlineSpan(), start, end, 0);
			sp.setSpan(new TextAppearanceSpan(getContext(), R.style.Link), start, end, 0);
		}
		setText(sp);
	}
}
