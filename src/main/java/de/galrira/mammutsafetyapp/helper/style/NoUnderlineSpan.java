package de.galrira.mammutsafetyapp.helper.style;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Removes the underline from the text it covers, e.g. from a link whose URLSpan was set before it.
 */
public class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
