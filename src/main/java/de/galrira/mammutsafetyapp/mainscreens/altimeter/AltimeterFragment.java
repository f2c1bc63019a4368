/*
 * Runs the altimeter screen, a scrollable vertical scale with fixed height flags plus an "own"
 * flag for the device's altitude. onCreateView collects the views and flags, restores the unit
 * saved in preferences and builds a reusable dialog for enabling GPS. onViewCreated gives the
 * scale to every flag, and onResume and onPause start and stop the AltitudeProvider. The provider
 * reports back through the PositionListener callbacks: a position sets the own flag and animates
 * the scroll to it, and unavailability opens the dialog, whose cancel path hides the own flag.
 */
package de.galrira.mammutsafetyapp.mainscreens.altimeter;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;
import de.galrira.mammutsafetyapp.providers.AltitudeProvider;
import de.galrira.mammutsafetyapp.providers.PositionProvider;

public class AltimeterFragment extends MainNavigationFragment implements PositionProvider.PositionListener {

    private static final String PREF_KEY_HEIGHT_UNIT = "height_unit";

    private ScrollView scrollView;
    private Scale scale;
    private HeightFlag ownFlag;
    private HeightFlag[] flags;
    private TextView noGpsText;
    private RelativeLayout flagContainer;
    private AltitudeProvider altitudeProvider;
    private ToggleButton unitButton;

    private AlertDialog enableGpsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main_altimeter, container, false);
        // Find views
        scrollView = (ScrollView) root.findViewById(R.id.scrollview);
        noGpsText = (TextView) root.findViewById(R.id.altimeter_no_gps);
        ownFlag = (HeightFlag) root.findViewById(R.id.flag_own);
        flagContainer = (RelativeLayout) root.findViewById(R.id.flag_container);
        unitButton = (ToggleButton) root.findViewById(R.id.altimeter_unit);
        scale = (Scale) root.findViewById(R.id.scale);
        // Create provider
        altitudeProvider = new AltitudeProvider(getActivity(), this);
        // Find flags
        final int ownFlagPosition = flagContainer.getChildCount();
        flags = new HeightFlag[flagContainer.getChildCount() + 1];
        for (int i = 0; i < flagContainer.getChildCount(); i++) {
            flags[i] = (HeightFlag) flagContainer.getChildAt(i);
        }
        // Add own flag to the end of the array
        flags[ownFlagPosition] = ownFlag;
        // Get unit
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The unit is stored as the enum constant's name and defaults to METER. valueOf throws
        // IllegalArgumentException if the stored string is not a constant name.
        String unitString = preferences.getString(PREF_KEY_HEIGHT_UNIT, Scale.Unit.METER.name());
        Scale.Unit unit = Scale.Unit.valueOf(unitString);
        // Set scale unit
        setScaleUnit(unit);

        // Checked means feet. Inside this callback, setScaleUnit calls setChecked with the state
        // the button already has, and CompoundButton does not notify again for an unchanged state,
        // so the listener does not recurse. apply() writes the preference asynchronously.
        unitButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Scale.Unit unit = isChecked ? Scale.Unit.FEET : Scale.Unit.METER;
                setScaleUnit(unit);
                preferences.edit().putString(PREF_KEY_HEIGHT_UNIT, unit.name()).apply();
            }
        });

        // The dialog is built once and shown again on every unavailability report. Both the cancel
        // button and a cancel by back or an outside tap go to onGpsDialogCanceled. OK sends the
        // user to the provider's position settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog_Padding)
                .setMessage(R.string.enable_gps_in_settings)
                .setTitle("")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onGpsDialogCanceled();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        altitudeProvider.navigateToPositionSettings();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onGpsDialogCanceled();
                    }
                });
        enableGpsDialog = builder.create();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tell all flags from what scale height they have to calculate their position
        for (HeightFlag flag : flags) {
            flag.setScale(scale);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scroll to the top of the scale
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollTo(0);
            }
        });
        // Hide no gps avalaible
        noGpsText.setVisibility(View.GONE);
        // Start altitude provider again
        altitudeProvider.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        altitudeProvider.stop();
    }

    private void setScaleUnit(Scale.Unit unit) {
        scale.setUnit(unit);
        for (HeightFlag flag : flags) {
            flag.setUnit(unit);
        }
        unitButton.setChecked(unit == Scale.Unit.FEET);
    }

    /**
     * The target is the altitude's distance from the top of the scale minus half the fragment's
     * height, which places the altitude at mid-screen. For example, a scale 4000 px high, an
     * altitude at 1000 px and a view 800 px high give y = 4000 − 1000 − 400 = 2600.
     */
    private void scrollToAltitude(int altitude) {
        int offsetTop = getView().getHeight() / 2;
        int y = scale.getHeightInPixel() - scale.getMeterInPixel(altitude) - offsetTop;
        scrollTo(y);
    }

    private void onGpsDialogCanceled() {
        ownFlag.setVisibility(View.GONE);
        noGpsText.setVisibility(View.VISIBLE);
        scrollTo(0);
    }

    private void scrollTo(int y) {
        // Animate scroll to the given position
        ObjectAnimator animator = ObjectAnimator.ofInt(scrollView, "scrollY", y);
        animator.setDuration(800);
        animator.start();
    }

    @Override
    public void onPositionChanged(Location location) {
        // Remove "Search for position"
        ownFlag.hideProgress();
        // Set altitude
        int altitude = (int) Math.round(location.getAltitude());
        ownFlag.setAltitude(altitude); 
        // Scroll to the altitude of the current position
        scrollToAltitude(altitude);
    }

    @Override
    public void onPositionUnavailable() {
        enableGpsDialog.show();
    }

    @Override
    public void onGpsStarted() {
        // Placeholder altitude while searching for a position
        ownFlag.setAltitude(9205);
        ownFlag.showProgress();
    }

    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        return new InfoOverlayObject(
                R.string.altimeter_overlay_headline,
                R.raw.layout_altimeter_info,
                overlayBackgroundId);
    }

    @Override
    public String getTrackingName() {
        return "Höhenmesser";
    }
}
