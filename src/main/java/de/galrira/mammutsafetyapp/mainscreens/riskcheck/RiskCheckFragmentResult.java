/*
 * Turns the device's tilt into a live avalanche risk rating for the slope being measured. onResume
 * loads the danger level and exposure that the earlier risk-check screens stored, and each
 * orientation update converts the tilt into a slope angle, asks RiskcheckResultHelper for a rating
 * and recolours the ring, label and degree text. The needle, risk text and degree text views come
 * from AbstractSlopeFinderFragment; this class only swaps their images, strings and colours.
 * lastRisk holds the rating last drawn so views are redrawn only when it changes.
 */
package de.galrira.mammutsafetyapp.mainscreens.riskcheck;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.AbstractSlopeFinderFragment;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;

public class RiskCheckFragmentResult extends AbstractSlopeFinderFragment {

    private static final String TAG = "RiskCheckFragmentResult";

    /**
     * Rating last applied to the views; null means nothing has been applied since the last resume.
     */
    private RiskcheckResultHelper.AvalancheRisk lastRisk;
    private RiskcheckResultHelper.AvalancheRisk nextRisk;

    private RiskcheckResultHelper.Exposure exposure;
    private RiskcheckResultHelper.RiskLevel levelOfRisk;

    private ImageView ringView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ringView = (ImageView) view.findViewById(R.id.slopefinder_scale_ring);

        needleImage.setImageResource(R.drawable.risk_rotate);
        // Starts on the green ring until the first orientation update supplies a rating.
        ringView.setImageResource(getRingIdFromRisk(RiskcheckResultHelper.AvalancheRisk.GREEN));
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int levelOfRiskIndex = preferences.getInt(RiskCheckFragmentAvalanches.PREF_KEY_LEVEL_OF_RISK, 0);
        int exposureIndex = preferences.getInt(RiskCheckFragmentExposition.PREF_KEY_EXPOSURE, 0);

        // Clearing lastRisk forces the next orientation update to redraw, since nextRisk never
        // equals null.
        lastRisk = null;
        // The stored ints index the enum values directly, so an out-of-range number would throw
        // ArrayIndexOutOfBoundsException.
        levelOfRisk = RiskcheckResultHelper.RiskLevel.values()[levelOfRiskIndex];
        exposure = RiskcheckResultHelper.Exposure.values()[exposureIndex];
    }

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll, float balance) {
        super.onOrientationChanged(azimuth, pitch, roll, balance);
        // Converts balance from radians to degrees and measures it from 90: a balance of 1.0 gives
        // 57.3 degrees, then |57.3 - 90| = 32.7, rounded to 33.
        double slopeAngle = Math.round(Math.abs(Math.toDegrees(Math.abs(balance)) - 90));

        // Relies on onResume having set levelOfRisk and exposure before the first orientation
        // update.
        nextRisk = RiskcheckResultHelper.getResult(levelOfRisk, exposure, slopeAngle);
        adjustViewToAvalancheRisk();
    }

    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        return new InfoOverlayObject(R.string.riskcheck_result_overlay_headline, R.raw.layout_riskcheck_result_info, overlayBackgroundId);
    }

    @Override
    public int getBackgroundDrawableId() {
        return R.drawable.bg_riskcheck_ergebnis_neigungsmesser;
    }

    private void adjustViewToAvalancheRisk() {
        // only refresh when risk has changed
        if (!nextRisk.equals(lastRisk)) {

            ringView.setImageResource(getRingIdFromRisk(nextRisk));
            riskText.setText(getRiskTextIdFromRisk(nextRisk));
            degreesText.setTextColor(getColorFromRisk(nextRisk));

            lastRisk = nextRisk;
        }
    }

    private int getRiskTextIdFromRisk(RiskcheckResultHelper.AvalancheRisk risk) {
        int textId = -1;
        switch (risk) {
            case GREEN:
                textId = R.string.riskcheck_result_label_minor;
                break;
            case YELLOW:
                textId = R.string.riskcheck_result_label_caution;
                break;
            case ORANGE:
            // Orange and red share the high-risk label, and getColorFromRisk maps both to the red
            // indicator colour.
            case RED:
                textId = R.string.riskcheck_result_label_high;
                break;
        }
        return textId;
    }

    private int getRingIdFromRisk(RiskcheckResultHelper.AvalancheRisk risk) {
        int ringId = -1;
        switch (risk) {
            case GREEN:
                ringId = R.drawable.risk_fix_00;
                break;
            case YELLOW:
                ringId = R.drawable.risk_fix_01;
                break;
            case ORANGE:
                ringId = R.drawable.risk_fix_02;
                break;
            case RED:
                ringId = R.drawable.risk_fix_03;
                break;
        }
        return ringId;
    }

    private int getColorFromRisk(RiskcheckResultHelper.AvalancheRisk risk) {
        int colorId;
        switch (risk) {
            case GREEN:
                colorId = R.color.mammut_indicator_green;
                break;
            case YELLOW:
                colorId = R.color.mammut_indicator_yellow;
                break;
            case ORANGE:
                colorId = R.color.mammut_indicator_red;
                break;
            case RED:
                colorId = R.color.mammut_indicator_red;
                break;
            default:
                return -1;
        }
        // Returns the resolved colour value rather than the resource id, because setTextColor
        // expects a colour.
        return getResources().getColor(colorId);
    }

    @Override
    public String getTrackingName() {
        return "Riskcheck - Ergebnis";
    }
}
