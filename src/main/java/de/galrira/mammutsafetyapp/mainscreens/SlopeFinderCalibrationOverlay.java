/*
 * Shows a hint overlay for calibrating the slope finder and displays the current angle while it is
 * visible. The Calibrate and Reset buttons pass their action to a DeviceOrientationProvider and
 * switch the close button's icon from "cancel" to "done". Each call to show() puts the "cancel"
 * icon back. setOrientationProvider must be called before Calibrate or Reset is tapped, because
 * both actions dereference the provider field without a null check.
 */
package de.galrira.mammutsafetyapp.mainscreens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.overlay.HintOverlay;
import de.galrira.mammutsafetyapp.providers.DeviceOrientationProvider;

public class SlopeFinderCalibrationOverlay extends HintOverlay {

    private ImageButton btnClose;
    private Button btnCalibrate;
    private Button btnReset;
    private DeviceOrientationProvider orientationProvider;
    private TextView txtAngle;

    public SlopeFinderCalibrationOverlay(Context context) {
        this(context, null);
    }

    public SlopeFinderCalibrationOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hintOverlayStyle);
    }

    public SlopeFinderCalibrationOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setView(Context context, AttributeSet attrs, int defStyle) {
        // The layout is inflated into the overlay itself, so every view found below is a child of
        // this overlay.
        final View rootView = inflate(context, R.layout.fragment_main_slopefinder_calibration, this);
        txtAngle = (TextView) rootView.findViewById(R.id.slopefinder_calibrate_angle);
        btnClose = (ImageButton) rootView.findViewById(R.id.slopefinder_calibrate_close);
        btnCalibrate = (Button) rootView.findViewById(R.id.slopefinder_calibrate_calibrate);
        btnReset = (Button) rootView.findViewById(R.id.slopefinder_calibrate_reset);

        btnClose.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                hide();
            }
        });

        btnCalibrate.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Set close button image to "done"
                btnClose.setImageResource(R.drawable.btn_neigungsmesser_fertig);
                // Calibrate
                calibrate();
            }
        });

        btnReset.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Set close button image to "done"
                btnClose.setImageResource(R.drawable.btn_neigungsmesser_fertig);
                // Reset
                reset();
            }
        });
    }

    @Override
    public void show() {
        // Close button starts as "cancel" until a calibration or reset is done
        btnClose.setImageResource(R.drawable.btn_neigungsmesser_abbrechen);
        super.show();
    }

    /**
     * The provider is not set by any constructor, so a caller has to inject it after the overlay
     * is created.
     */
    public void setOrientationProvider(DeviceOrientationProvider provider) {
        this.orientationProvider = provider;
    }

    public void setAngle(String animatedAngle) {
        // Angle updates that arrive while the overlay is hidden are dropped, so the text shows a
        // stale value until the next update after show(). isHidden is inherited from HintOverlay.
        if (isHidden == false) {
            txtAngle.setText(animatedAngle);
        }
    }

    /**
     * This throws a NullPointerException if setOrientationProvider was never called.
     */
    private void calibrate() {
        orientationProvider.calibrateBalanceToCurrentValue();
    }

    private void reset() {
        orientationProvider.resetBalanceCalibration();
    }

}
