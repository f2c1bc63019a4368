/*
 * Shows the slope step of the risk check, whose only action is a continue button opening the
 * risk-check item with index 4, after the exposure screen's 3. It also supplies its info overlay
 * headline, layout and background, and a fixed tracking name.
 */
package de.galrira.mammutsafetyapp.mainscreens.riskcheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;

public class RiskCheckFragmentSlope extends MainNavigationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_riskcheck_slope, container, false);

        linkToMenuItem(rootView.findViewById(R.id.button_continue), MainMenuModel.TAG_RISKCHECK, 4);

        return rootView;
    }

    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        return new InfoOverlayObject(R.string.riskcheck_slope_overlay_headline, R.raw.layout_riskcheck_slope_info, overlayBackgroundId);
    }

    @Override
    public String getTrackingName() {
        return "Riskcheck - Hangneigung";
    }
}
