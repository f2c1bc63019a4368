/*
 * Robolectric tests of the compass screen driven by synthetic sensor and location data. addSensors
 * registers a fake accelerometer and magnetometer with the shadow SensorManager before each test;
 * face turns a heading and tilt into a matching pair of readings, sends both with a later
 * timestamp and runs the main looper. The first heading is asserted after one sample, while later
 * changes are asserted only after thirty identical samples. Location is injected through the
 * LocationManager shadow, and the tests read the heading, direction name, rose rotation, the
 * flat-phone hint and the position states.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import de.galrira.mammutsafetyapp.overlay.HintOverlay;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    /**
     * Shadow of the application's SensorManager; both sensors are registered here, so the screen
     * finds them when it asks for them.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Event timestamp in nanoseconds, raised before every face call so each sample is newer than
     * the last.
     */
    private long time;

    @Before
    public void addSensors() {
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    /** Top of the phone headingDeg clockwise from north, tilted by pitchDeg (x axis) and rollDeg (y axis). */
    private void face(double headingDeg, double pitchDeg, double rollDeg) {
        double h = Math.toRadians(headingDeg), p = Math.toRadians(pitchDeg), r = Math.toRadians(rollDeg);
        // 100,000,000 ns is a step of 100 ms per pair of readings.
        time += 100000000L;
        // Field of 20 µT horizontal and -40 µT vertical in device axes: at heading 0 it is (0, 20,
        // -40), north along the phone's top; at 90 it is (-20, 0, -40), north to the left, so the
        // top faces east.
        send(magnetometer, tilt(-20 * Math.sin(h), 20 * Math.cos(h), -40, p, r));
        // A flat phone lying face up reads +9.81 on z; the same rotation is applied so gravity and
        // the field tilt together.
        send(accelerometer, tilt(0, 0, 9.81, p, r));
        AppTestSupport.idle();
    }

    private void send(Sensor sensor, float[] values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(time).build());
    }

    private static float[] tilt(double x, double y, double z, double p, double r) {
        // Rotates first about x by p, then about y by r; with z = 9.81 and p = 50°, y1 ≈ 7.51 and
        // z1 ≈ 6.31.
        double y1 = y * Math.cos(p) + z * Math.sin(p), z1 = z * Math.cos(p) - y * Math.sin(p);
        return new float[] {(float) (x * Math.cos(r) - z1 * Math.sin(r)), (float) y1, (float) (x * Math.sin(r) + z1 * Math.cos(r))};
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headingNamesImageAndFlatHint() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_COMPASS, 0);
        HintOverlay hint = (HintOverlay) activity.findViewById(R.id.compass_hint_horizontal);

        face(90, 0, 0);
        assertEquals("90°E", text(activity, R.id.compass_heading));
        assertEquals("East", text(activity, R.id.compass_exposition));
        // The rose turns opposite to the heading: 90° gives 270, and 225 below gives 135, each 360
        // minus the heading.
        assertEquals(270f, activity.findViewById(R.id.compass_image).getRotation(), 0.5f);
        assertFalse(hint.isVisible());

        for (int i = 0; i < 30; i++) face(225, 0, 0);
        assertEquals("225°SW", text(activity, R.id.compass_heading));
        assertEquals("South-west", text(activity, R.id.compass_exposition));
        assertEquals(135f, activity.findViewById(R.id.compass_image).getRotation(), 0.5f);

        // A 50° pitch shows the hint, flat hides it again, and a -50° roll shows it too.
        for (int i = 0; i < 30; i++) face(225, 50, 0);
        assertTrue(hint.isVisible());
        for (int i = 0; i < 30; i++) face(225, 0, 0);
        assertFalse(hint.isVisible());
        for (int i = 0; i < 30; i++) face(225, 0, -50);
        assertTrue(hint.isVisible());
    }

    @Test
    public void headingAndPositionShowOnceThePositionIsKnown() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.open(activity, MainMenuModel.TAG_COMPASS, 0);
        face(30, 0, 0);
        View states = activity.findViewById(R.id.compass_position_states);
        // Before any position arrives, heading and position stay gone and the search state shows.
        assertEquals(View.GONE, activity.findViewById(R.id.compass_heading).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.compass_position).getVisibility());
        assertEquals(View.VISIBLE, states.findViewById(R.id.search_txt).getVisibility());

        // 46.5125° is 46° 30' 45" (0.5125 × 60 = 30.75', 0.75 × 60 = 45"), and -7.25° is 7° 15' W,
        // as the assertion below expects.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.5125);
        here.setLongitude(-7.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compass_heading).getVisibility());
        assertEquals("30°NE", text(activity, R.id.compass_heading));
        assertEquals("46° 30' 45.00\" N 07° 15' 00.00\" W", text(activity, R.id.compass_position));
        assertEquals(View.GONE, states.findViewById(R.id.search_txt).getVisibility());
    }

    @Test
    public void withoutProviderTheNoPositionStateShows() {
        MainActivity activity = AppTestSupport.startApp();
        // Location is turned off before the screen opens, so the screen starts without a provider.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        AppTestSupport.open(activity, MainMenuModel.TAG_COMPASS, 0);

        View states = activity.findViewById(R.id.compass_position_states);
        assertEquals(View.VISIBLE, states.findViewById(R.id.none_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.compass_heading).getVisibility());
    }
}
