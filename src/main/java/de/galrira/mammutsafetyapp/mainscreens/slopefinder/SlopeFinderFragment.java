/*
 * Slope-finder screen: all behaviour comes from AbstractSlopeFinderFragment, and this class only
 * supplies the info overlay (headline, raw layout, shared background id) and the name reported for
 * tracking.
 */
package de.galrira.mammutsafetyapp.mainscreens.slopefinder;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.AbstractSlopeFinderFragment;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;

public class SlopeFinderFragment extends AbstractSlopeFinderFragment {
	private static final String TAG = "SlopeFinderFragment";

	@Override
	public InfoOverlayObject getInfoOverlayLayoutValue() {
		return new InfoOverlayObject(R.string.slopefinder_overlay_headline, R.raw.layout_slopefinder_info, overlayBackgroundId);
	}

	@Override
	public String getTrackingName() {
		return "Neigungsmesser";
	}

}
