/*
 * Tests the slope finder screen's degree readout, its hint, its calibration overlay and its camera
 * preview, feeding made-up sensor readings through the nested Phone helper. RiskCheckTest also
 * uses Phone and the static text and resId helpers. Before each test, startOnSlopeFinder creates a
 * fresh MainActivity and Phone, and open then shows the slope finder and keeps its root view.
 * Phone adds shadow accelerometer and magnetometer sensors to the activity's SensorManager and
 * sends paired readings with rising timestamps. It then advances the main looper so the screen
 * updates before the assertions run. The camera test swaps in CountedCamera to count release
 * calls.
 */
package de.galrira.mammutsafetyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.galrira.mammutsafetyapp.mainscreens.SlopeFinderCalibrationOverlay;
import de.galrira.mammutsafetyapp.navigation.MainMenuModel;
import de.galrira.mammutsafetyapp.overlay.HintOverlay;
import de.galrira.mammutsafetyapp.providers.views.CameraPreview;

@RunWith(RobolectricTestRunner.class)
public class SlopeFinderTest {

    private MainActivity activity;
    private Phone phone;
    /**
     * Set by open; a test that leaves and reopens the screen must look up its views again from the
     * new root.
     */
    private View root;

    @Before
    public void startOnSlopeFinder() {
        activity = AppTestSupport.startApp();
        // Created before open, so both sensors are already added to the manager when the slope
        // finder is shown.
        phone = new Phone(activity);
    }

    private void open() {
        root = AppTestSupport.open(activity, MainMenuModel.TAG_SLOPEFINDER, 0).getView();
    }

    @Test
    public void tiltShowsWholeDegreesTurnsScaleAndHintShowsLyingFlat() {
        open();
        phone.upright(35.4);
        // Only whole degrees are shown: 35.4 reads as 35.
        assertEquals("35°", text(root, R.id.slopefinder_degrees));
        // The scale wrapper turns by 90 minus the slope: 90 - 35.4 = 54.6.
        assertEquals(54.6f, root.findViewById(R.id.slopefinder_rotation_wrapper).getRotation(), 0.1f);
        HintOverlay hint = (HintOverlay) root.findViewById(R.id.slopefinder_hint);
        assertEquals(View.GONE, hint.getVisibility());

        // Lying flat, pitch and roll stay within 30 degrees: the hint asks for the upright phone.
        phone.hold(0, 0.34f, 0.94f);
        // The vector (0, 0.34, 0.94) points mostly out of the screen, about 20 degrees from flat
        // (asin 0.34), so the hint shows.
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(activity.getString(R.string.slopefinder_hint_upright), text(hint, R.id.hint_overlay_text));
        assertEquals(R.drawable.ic_slopefinder_hint, resId(hint.findViewById(R.id.hint_overlay_icon)));

        phone.upright(35.4);
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void calibrationZeroesTheTiltResetUndoesItCloseAndBackHide() {
        open();
        // This tilt becomes the reference once calibrate is clicked below.
        phone.upright(87);
        root.findViewById(R.id.slopefinder_calibrate).performClick();
        SlopeFinderCalibrationOverlay overlay = (SlopeFinderCalibrationOverlay) root.findViewById(R.id.slopefinder_calibration);
        View close = overlay.findViewById(R.id.slopefinder_calibrate_close);
        assertTrue(overlay.isVisible());
        // Before calibrating, the close button shows the cancel drawable; after calibrating, it
        // shows the done drawable.
        assertEquals(R.drawable.btn_neigungsmesser_abbrechen, resId(close));
        phone.upright(87);
        // The overlay's own angle field shows the tilt before any calibration.
        assertEquals("87°", text(overlay, R.id.slopefinder_calibrate_angle));

        // The present tilt becomes the level: the scale stands straight and the phone reads upright.
        overlay.findViewById(R.id.slopefinder_calibrate_calibrate).performClick();
        // At the calibrated tilt the screen reads 90 and the scale stands at rotation 0, that is,
        // 90 minus 90.
        phone.upright(87);
        assertEquals(0f, root.findViewById(R.id.slopefinder_rotation_wrapper).getRotation(), 0.1f);
        assertEquals("90°", text(root, R.id.slopefinder_degrees));
        assertEquals(R.drawable.btn_neigungsmesser_fertig, resId(close));
        close.performClick();
        assertFalse(overlay.isVisible());

        root.findViewById(R.id.slopefinder_calibrate).performClick();
        assertEquals(R.drawable.btn_neigungsmesser_abbrechen, resId(close));
        // Reset drops the calibration: the same 87 degree tilt reads 87 again, and the close
        // button still shows done.
        overlay.findViewById(R.id.slopefinder_calibrate_reset).performClick();
        phone.upright(87);
        assertEquals("87°", text(overlay, R.id.slopefinder_calibrate_angle));
        assertEquals(R.drawable.btn_neigungsmesser_fertig, resId(close));

        // While the overlay is open, back only hides it and leaves the slope finder shown.
        activity.onBackPressed();
        assertFalse(overlay.isVisible());
        assertEquals(root, AppTestSupport.shown(activity).getView());
    }

    /** Counts the releases of every camera. */
    @Implements(Camera.class)
    public static class CountedCamera extends ShadowCamera {
        /**
         * Static, so every shadowed camera adds to one shared count, which the test resets itself.
         */
        static int releases;

        @Implementation
        protected void release() {
            // Counts first and then delegates, so ShadowCamera still records the camera as
            // released.
            releases++;
            super.release();
        }
    }

    @Test
    @Config(shadows = CountedCamera.class)
    public void cameraPreviewShowsBehindScaleOnlyWithCameraAndIsReleasedOffAndOnLeaving() {
        // Runs AsyncTask work on the calling thread, so any background task the screen starts
        // finishes within the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
        CountedCamera.releases = 0;
        View toggle = root.findViewById(R.id.slopefinder_camera);
        ViewGroup wrapper = (ViewGroup) root.findViewById(R.id.slopefinder_camera_wrapper);
        // Without the camera system feature, switching on adds no preview and the wrapper stays
        // invisible; the next click switches the toggle off again.
        toggle.performClick();
        AppTestSupport.idle();
        assertEquals(0, wrapper.getChildCount());
        assertEquals(View.INVISIBLE, wrapper.getVisibility());
        toggle.performClick();

        // Once a camera is declared, the next click starts a preview.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        toggle.performClick();
        ShadowCamera camera = startedPreview(wrapper);
        // Switching off releases the camera and removes the preview from the wrapper.
        toggle.performClick();
        AppTestSupport.idle();
        assertTrue(camera.isReleased());
        assertEquals(0, wrapper.getChildCount());
        assertEquals(View.INVISIBLE, wrapper.getVisibility());
        // Leaving with the camera off releases it no second time.
        AppTestSupport.open(activity, MainMenuModel.TAG_HOME, 0);
        // Exactly one release so far, the one from switching off; leaving with the camera already
        // off adds none.
        assertEquals(1, CountedCamera.releases);

        open();
        toggle = root.findViewById(R.id.slopefinder_camera);
        wrapper = (ViewGroup) root.findViewById(R.id.slopefinder_camera_wrapper);
        toggle.performClick();
        camera = startedPreview(wrapper);
        // Leaving with the preview on releases the camera and empties the wrapper.
        AppTestSupport.open(activity, MainMenuModel.TAG_HOME, 0);
        assertTrue(camera.isReleased());
        assertEquals(0, wrapper.getChildCount());
    }

    private static ShadowCamera startedPreview(ViewGroup wrapper) {
        AppTestSupport.idle();
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        CameraPreview preview = (CameraPreview) wrapper.getChildAt(0);
        // The fake surface never reports itself, so each registered callback is told the surface
        // was created, which is what starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Reads the preview's private field named camera by reflection, so renaming that field
        // breaks this helper.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(preview, "camera"));
        assertTrue(camera.isPreviewing());
        return camera;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Feeds accelerometer and magnetometer readings as a phone at rest gives them. */
    static final class Phone {
        private final ShadowSensorManager manager;
        private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        private long time;

        Phone(Activity activity) {
            manager = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
            manager.addSensor(accelerometer);
            manager.addSensor(magnetometer);
        }

        /** Screen upright, its long side on a slope of the given degrees. */
        void upright(double slope) {
            // Gravity lies in the screen plane as (cos, sin, 0); at 30 degrees that is (0.866,
            // 0.5, 0).
            hold((float) Math.cos(Math.toRadians(slope)), (float) Math.sin(Math.toRadians(slope)), 0);
        }

        /** The upward direction in the phone's axes; a dozen readings let the smoothing settle. */
        void hold(float x, float y, float z) {
            // Twelve pairs of readings 100 ms apart, 1.2 s of sensor time per call, and time keeps
            // rising across calls.
            for (int i = 0; i < 12; i++) {
                time += 100_000_000L;
                // The magnetometer gets (0, 30, 30) minus twenty times the up vector, and the
                // accelerometer gets 9.81 times that vector, so both turn together with the phone.
                send(magnetometer, -20 * x, 30 - 20 * y, 30 - 20 * z);
                send(accelerometer, 9.81f * x, 9.81f * y, 9.81f * z);
            }
            // Advancing the main looper by 500 ms runs the updates the readings posted before the
            // caller asserts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        private void send(Sensor sensor, float... values) {
            manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(values).setTimestamp(time).build(), sensor);
        }
    }
}
