/*
 * Lets the user pick a danger level on a step bar and keeps the choice in the default shared
 * preferences, where the result screen reads it back as an index into the RiskLevel values.
 * Building the view wires the continue button to the next risk-check step, one button to a
 * forecast web page and one to the bulletins menu item, and restores the bar from the stored
 * value. Thumb offsets are set only after the wrapper layout reports its size.
 */
package de.galrira.mammutsafetyapp.mainscreens.riskcheck;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.NavigationHelper;
import de.galrira.mammutsafetyapp.helper.style.LinearLayoutWithCallback;
import de.galrira.mammutsafetyapp.helper.style.StepBar;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;

public class RiskCheckFragmentAvalanches extends MainNavigationFragment {

    /**
     * Shared with RiskCheckFragmentResult, which reads the stored int as an ordinal of
     * RiskcheckResultHelper.RiskLevel, so stored values must stay within 0 to 3.
     */
    public static final String PREF_KEY_LEVEL_OF_RISK = "risklevel";

    private static final String TAG = "RiskCheckFragmentAvalanches";

    private View rootView;
    private StepBar levelBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_riskcheck_avalanches, container, false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final String forecastUrl = getString(R.string.riskcheck_avalanches_btn_forecast_url);

        linkToMenuItem(rootView.findViewById(R.id.button_continue), MainMenuModel.TAG_RISKCHECK, 2);

        NavigationHelper.linkToUrl(getActivity(), rootView.findViewById(R.id.riskcheck_avalanches_btn_forecast), forecastUrl);

        linkToMenuItem(rootView.findViewById(R.id.riskcheck_avalanches_btn_bulletins), MainMenuModel.TAG_BULLETINS);

        // get and set last level of risk
        levelBar = (StepBar) rootView.findViewById(R.id.seekbar);
        // Defaults to 0, the lowest level, when nothing has been stored yet.
        levelBar.setProgress(preferences.getInt(PREF_KEY_LEVEL_OF_RISK, 0));
        // Max 3 equals the highest RiskLevel ordinal, which the result screen indexes with the
        // stored progress.
        levelBar.setMax(3);
        levelBar.setOnProgressListener(new StepBar.OnProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Each change is committed at once, so the result screen's onResume reads the
                // latest choice.
                preferences.edit().putInt(PREF_KEY_LEVEL_OF_RISK, progress).commit();
            }
        });


        LinearLayoutWithCallback seekBarWrapper = (LinearLayoutWithCallback) rootView.findViewById(R.id.seekbar_wrapper);
        levelBar.setParentWrapper(seekBarWrapper);
        // View widths are zero until layout has run, so the offsets are computed only once the
        // wrapper has a size.
        seekBarWrapper.setOnSizeAvailableListener(new LinearLayoutWithCallback.OnSizeAvailableListener() {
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
        // Half the left view's width minus the horizontal margin: a 101 px view and a 16 px margin
        // give 50 by integer division, then an offset of 34.
        int offsetLeft = (int) ((viewLeft.getWidth() / 2) - getResources().getDimension(R.dimen.activity_horizontal_margin));
        int offsetRight = viewRight.getWidth() / 2;

        levelBar.setOffsetLeft(offsetLeft);
        levelBar.setOffsetRight(offsetRight);
    }

    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        return new InfoOverlayObject(R.string.riskcheck_avalanches_overlay_headline, R.raw.layout_riskcheck_avalanches_info, overlayBackgroundId);
    }

    @Override
    public String getTrackingName() {
        return "Riskcheck - Gefahrenstufe";
    }
}
