/*
 * Drives a compass screen from two providers. DeviceOrientationProvider delivers azimuth, pitch
 * and roll, which rotate the compass image, fill the heading and exposition texts and toggle a
 * hold-level hint. PositionProvider delivers locations, which are shown as latitude and longitude
 * in angle-minutes-seconds form for the app's current language. Both providers are created in
 * onCreate and views are bound in onCreateView. The providers are started in onResume and stopped
 * in onPause, so updates are requested only between resume and pause. Each resume hides the
 * position and heading texts until a position arrives, and they are hidden again when the position
 * becomes unavailable.
 */
package de.galrira.mammutsafetyapp.mainscreens.compass;

import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.helper.math.NumberToLanguageConverter;
import de.galrira.mammutsafetyapp.mainscreens.MainNavigationFragment;
import de.galrira.mammutsafetyapp.overlay.HintOverlay;
import de.galrira.mammutsafetyapp.overlay.InfoOverlayObject;
import de.galrira.mammutsafetyapp.overlay.WarningScreenObject;
import de.galrira.mammutsafetyapp.providers.DeviceOrientationProvider;
import de.galrira.mammutsafetyapp.providers.PositionProvider;
import de.galrira.mammutsafetyapp.providers.views.PositionStatesView;

import java.util.Locale;

/**
 * display the compass - orientation, position and the current exposition
 */
public class CompassFragment extends MainNavigationFragment implements DeviceOrientationProvider.DeviceOrientationListener,
        PositionProvider.PositionListener {

    private static final String TAG = "CompassFragment";
    /**
     * 35 degrees expressed in radians (about 0.611), because the pitch and roll passed to setHint
     * are compared in radians.
     */
    private static final double VALID_ORIENTATION_ANGLE = Math.toRadians(35); // at what p / r will the user see the hint to hold the device horizontal?
    /**
     * Preference key handed to WarningScreenObject together with the warning text.
     */
    private static final String PREF_WARNING_SCREEN_DISABLED = "compass_warning_screen_disabled";
    private PositionProvider positionProvider;
    private DeviceOrientationProvider orientationProvider;

    private TextView expositionText;
    private TextView positionText;
    private TextView compassHeadingText;
    private ImageView compassImage;
    private HintOverlay hintView;
    private PositionStatesView positionStates;


    public CompassFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // generate the listeners at this point
        TypedValue smoothing = new TypedValue();
        // The dimen is read through TypedValue and getFloat, so the resource's plain float value
        // is used without any unit conversion.
        getResources().getValue(R.dimen.sensor_smoothing, smoothing, true);
        float sensorSmoothing = smoothing.getFloat();

        // Both providers are built here, before onCreateView runs, because onCreateView hands
        // positionProvider to PositionStatesView.
        orientationProvider = new DeviceOrientationProvider(getActivity(), this, sensorSmoothing, 0);
        positionProvider = new PositionProvider(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // hide the position and heading before the position arrives
        positionText.setVisibility(View.GONE);
        compassHeadingText.setVisibility(View.GONE);
        // Every resume restarts the status display in SEARCHING, even if a position was shown
        // before the pause.
        positionStates.setState(PositionStatesView.PositionState.SEARCHING);

        // Providers start only after the views are reset, so the first update overwrites the
        // cleared state.
        orientationProvider.start();
        positionProvider.start(); // request new data
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stopping both providers here pairs with the start calls in onResume.
        orientationProvider.stop();
        positionProvider.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_compass, container, false);

        hintView = (HintOverlay) rootView.findViewById(R.id.compass_hint_horizontal);
        compassImage = (ImageView) rootView.findViewById(R.id.compass_image);
        compassHeadingText = (TextView) rootView.findViewById(R.id.compass_heading);
        expositionText = (TextView) rootView.findViewById(R.id.compass_exposition);
        positionText = (TextView) rootView.findViewById(R.id.compass_position);
        positionStates = (PositionStatesView) rootView.findViewById(R.id.compass_position_states);
        // Requires positionProvider to exist already, which onCreate guarantees.
        positionStates.setPositionProvider(positionProvider);

        return rootView;
    }

    @Override
    public WarningScreenObject getWarningScreenValue() {
        return new WarningScreenObject(getString(R.string.compass_warning), PREF_WARNING_SCREEN_DISABLED, overlayBackgroundId);
    }

    @Override
    public InfoOverlayObject getInfoOverlayLayoutValue() {
        return new InfoOverlayObject(R.string.compass_overlay_headline, R.raw.layout_compass_info, overlayBackgroundId);
    }

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll, float balance) {
        // convert azimuth radiance value to degrees, add 360 degrees to eliminate negative values, use only positive modulo results
        float compassHeadingDeg = (float)(-Math.toDegrees(azimuth) + 360.f) % 360.f;
        // Mirrors the heading back to the device azimuth. For example, azimuth 90° gives heading
        // 270 and exposition 90, while azimuth 0 gives heading 0 and exposition 360.
        float expositionDeg = 360.f - compassHeadingDeg;

        // build the string for the rotation degree and the direction short label (e.g. N, NW, S, ...)
        StringBuilder headingText = new StringBuilder();
        // Rounded, so the text can read 0 or 360.
        headingText.append(Math.round(expositionDeg));
        headingText.append("°");
        // A short direction label such as N or SW, chosen from the exposition angle, is appended
        // right after the degree sign.
        headingText.append(getString(NumberToLanguageConverter.angleToShortDirectionStringId(expositionDeg)));

        // The same angle selects the long direction name for the exposition text.
        expositionText.setText(getString(NumberToLanguageConverter.angleToLongDirectionStringId(expositionDeg)));
        compassHeadingText.setText(headingText);

        // setRotation takes degrees clockwise. The heading is the negated azimuth, so the image
        // turns opposite to the device and keeps pointing north.
        compassImage.setRotation(compassHeadingDeg);
        setHint(pitch, roll);
    }

    @Override
    public void onPositionChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // resourceManager comes from the base class and gives the locale used for number
        // formatting.
        Locale currentLocale = resourceManager.getCurrentLanguage();

        StringBuilder builder = new StringBuilder();
        // A single space separates the latitude and longitude parts.
        builder.append(NumberToLanguageConverter.latitudeToAngleMinutesSeconds(latitude, currentLocale, getActivity())).append(" ");
        builder.append(NumberToLanguageConverter.longitudeToAngleMinutesSeconds(longitude, currentLocale, getActivity()));
        positionText.setText(builder.toString());

        // set the data visible that's not visible yet
        positionText.setVisibility(View.VISIBLE);
        compassHeadingText.setVisibility(View.VISIBLE);

        // Marks the position as found; onPositionUnavailable switches it back.
        positionStates.setState(PositionStatesView.PositionState.OK);
    }

    @Override
    public void onPositionUnavailable() {
        // hide the position and heading until we have good data
        positionText.setVisibility(View.GONE);
        compassHeadingText.setVisibility(View.GONE);

        // The status switches to UNAVAILABLE rather than SEARCHING, so the user can tell a lost
        // fix from an initial search.
        positionStates.setState(PositionStatesView.PositionState.UNAVAILABLE);
    }

    @Override
    public void onGpsStarted() {

    }

    /**
     * show a hint if the user's not holding the device parallel to the ground
     * @param pitch the pitch
     * @param roll the roll
     */
    private void setHint(float pitch, float roll) {
        // Absolute values make tilting either way count. For example, pitch 0.7 rad exceeds 0.611
        // and shows the hint, while pitch 0.2 and roll -0.3 keep it hidden.
        boolean isHintVisible = (Math.abs(pitch) > VALID_ORIENTATION_ANGLE) || (Math.abs(roll) > VALID_ORIENTATION_ANGLE);
        hintView.setVisible(isHintVisible);
    }

    @Override
    public String getTrackingName() {
        return "Kompass";
    }
}
