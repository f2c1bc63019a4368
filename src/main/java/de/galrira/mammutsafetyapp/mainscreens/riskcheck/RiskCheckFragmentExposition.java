/*
 * Lets the user choose an exposure on a step bar and stores it in the default shared preferences,
 * from which the result screen reads it as an Exposure ordinal. Building the view wires the
 * continue button to the next risk-check step and two buttons to the compass and altimeter menu
 * items, and restores the bar from the stored value. Thumb offsets are taken from the side views'
 * widths once the wrapper layout reports its size.
 */
package de.galrira.mammutsafetyapp.mainscreens.riskcheck;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.style.RelativeLayoutWithCallback;
import de.galrira.mammutsafetyapp.helper.style.StepBar;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;

public class RiskCheckFragmentExposition extends MainNavigationFragment {
    /**
     * Read by RiskCheckFragmentResult as an ordinal of RiskcheckResultHelper.Exposure, so only 0
     * and 1 are valid.
     */
    public static final String PREF_KEY_EXPOSURE = "exposure";

    private static final String TAG = "RiskCheckFragmentExposition";

    private View rootView;
    private StepBar exposureBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_riskcheck_exposition, container, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        linkToMenuItem(rootView.findViewById(R.id.button_continue), MainMenuModel.TAG_RISKCHECK, 3);

        linkToMenuItem(rootView.findViewById(R.id.riskcheck_exposition_btn_compass), MainMenuModel.TAG_COMPASS);

        linkToMenuItem(rootView.findViewById(R.id.riskcheck_exposition_btn_altimeter), MainMenuModel.TAG_ALTIMETER);

        exposureBar = (StepBar) rootView.findViewById(R.id.seekbar);
        exposureBar.setProgress(preferences.getInt(PREF_KEY_EXPOSURE, 0));
        // Max 1 matches the two Exposure constants, GOOD at 0 and BAD at 1.
        exposureBar.setMax(1);
        exposureBar.setOnProgressListener(new StepBar.OnProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Committed on every change so the result screen sees the new value when it
                // resumes.
                preferences.edit().putInt(PREF_KEY_EXPOSURE, progress).commit();
            }
        });
        RelativeLayoutWithCallback seekBarWrapper = (RelativeLayoutWithCallback) rootView.findViewById(R.id.seekbar_wrapper);
        exposureBar.setParentWrapper(seekBarWrapper);
        // Side view widths are only known after layout, hence the size callback.
        seekBarWrapper.setOnSizeAvailableListener(new RelativeLayoutWithCallback.OnSizeAvailableListener() {
            @Override
            public void onSizeAvailable(int width, int height) {
                adjustSeekbarThumbOffset();
            }
        });
        return rootView;
    }

    private void adjustSeekbarThumbOffset() {
        View viewLeft = rootView.findViewById(R.id.seekbar_left);
        View viewRight = rootView.findViewById(R.id.seekbar_right);

        // Unlike the danger-level screen, no margin is subtracted: a 90 px wide left view yields
        // an offset of 45.
        int offsetLeft = viewLeft.getWidth() / 2;
        int offsetRight = viewRight.getWidth() / 2;

        exposureBar.setOffsetLeft(offsetLeft);
        exposureBar.setOffsetRight(offsetRight);
    }

    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        return new InfoOverlayObject(R.string.riskcheck_exposition_overlay_headline, R.raw.layout_riskcheck_exposition_info, overlayBackgroundId);
    }

    @Override
    public String getTrackingName() {
        return "Riskcheck - Exposition";
    }
}
