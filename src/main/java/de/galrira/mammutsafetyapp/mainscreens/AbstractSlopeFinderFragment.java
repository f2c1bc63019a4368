/*
 * Base fragment for a slope-measuring screen. It turns smoothed device orientation into a rotating
 * scale and a degree readout, and can show a live camera preview behind them. onCreate builds the
 * orientation provider, which onCreateView then hands to the calibration overlay; onResume and
 * onPause start and stop the sensor updates and the camera. The camera is opened by an async task
 * that calls back onCameraOpened, and is released through a separate close task. A hint overlay
 * stays visible only while pitch and roll together stay within 30 degrees.
 */
package de.galrira.mammutsafetyapp.mainscreens;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.galrira.mammutsafetyapp.R;
import de.galrira.mammutsafetyapp.overlay.HintOverlay;
import de.galrira.mammutsafetyapp.providers.CloseCameraAsyncTask;
import de.galrira.mammutsafetyapp.providers.DeviceOrientationProvider;
import de.galrira.mammutsafetyapp.providers.OpenCameraAsyncTask;
import de.galrira.mammutsafetyapp.providers.views.CameraPreview;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public abstract class AbstractSlopeFinderFragment extends MainNavigationFragment
		implements DeviceOrientationProvider.DeviceOrientationListener, OpenCameraAsyncTask.OnCameraOpenedListener {
	
	private final static String TAG = "AbstractSlopeFinderFragment";
	/**
	 * In radians, compared against the sum of absolute pitch and absolute roll.
	 */
	private final static double VALID_ORIENTATION_ANGLE_PITCH = Math.toRadians(30);
	
	private Camera camera;
	private OpenCameraAsyncTask openCameraTask;
	private DeviceOrientationProvider orientationProvider;
	
	protected HintOverlay hintView;
	protected SlopeFinderCalibrationOverlay calibrationView;
	
	protected CameraPreview cameraPreview;
	
	protected ToggleButton cameraButton;
	protected ImageButton calibrationButton;
	
	protected RelativeLayout rotationWrapper, cameraLayoutWrapper;
	
	protected ImageView scaleBgImage, needleImage;
	protected TextView degreesText, riskText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read sensor smoothing values from resources
		TypedValue value = new TypedValue();
		
		// One TypedValue is reused, and each getValue overwrites it, so smoothing has to be read
		// out before the second lookup.
		getResources().getValue(R.dimen.sensor_smoothing, value, true);
		float smoothing = value.getFloat();
		
		getResources().getValue(R.dimen.sensor_smoothing_balance, value, true);
		float balance = value.getFloat();
		
		orientationProvider = new DeviceOrientationProvider(getActivity(), this, smoothing, balance);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The preview restarts only if the toggle is still checked, so the user's camera choice
		// survives a pause and resume.
		orientationProvider.start();
	    
	    // cameraButton comes from onCreateView, which runs before onResume.
	    if (cameraButton.isChecked()) {
		    startCameraPreview();
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		orientationProvider.stop();
		stopCameraPreview();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_slopefinder, container, false);
		
		// get references
		hintView = (HintOverlay)rootView.findViewById(R.id.slopefinder_hint);
        calibrationView = (SlopeFinderCalibrationOverlay)rootView.findViewById(R.id.slopefinder_calibration);
        
        rotationWrapper = (RelativeLayout)rootView.findViewById(R.id.slopefinder_rotation_wrapper);
        scaleBgImage = (ImageView)rootView.findViewById(R.id.slopefinder_scale_bg);
        needleImage = (ImageView)rootView.findViewById(R.id.slopefinder_needle);
        degreesText = (TextView)rootView.findViewById(R.id.slopefinder_degrees);
        riskText = (TextView)rootView.findViewById(R.id.slopefinder_risk);
  
        cameraLayoutWrapper = (RelativeLayout) rootView.findViewById(R.id.slopefinder_camera_wrapper);
        cameraButton = (ToggleButton)rootView.findViewById(R.id.slopefinder_camera);
        calibrationButton = (ImageButton)rootView.findViewById(R.id.slopefinder_calibrate);
        
        // set up calibration overlay
        calibrationView.setOrientationProvider(orientationProvider);
        
        // set up listeners
        cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cameraButton.isChecked()) {
					startCameraPreview();
				} else {
					stopCameraPreview();
				}
			}
		});
        
        calibrationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calibrationView.show();
			}
		});
        
		return rootView;
	}
	
	@Override
	public boolean handleBackPress() {
		boolean result;
		
		// A visible calibration overlay is closed first and consumes the press; otherwise the base
		// class decides.
		if (calibrationView.isVisible()) {
			calibrationView.hide();
			result = true;
		} else {
			result = super.handleBackPress();
		}
		
		return result;
	}
	
	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll, float balance) {
		// The two negations cancel, so rotation is simply the balance in degrees.
		float rotation = -(float)Math.toDegrees(-balance);
		
		// The shown angle is the distance of |rotation| from 90. For example, 60 or -60 gives 30°,
		// ±90 gives 0°, and 0 gives 90°.
		int angle = Math.round(Math.abs(Math.abs(rotation) - 90.f));
		
		String angleString = angle + "°";
		degreesText.setText(angleString);
		calibrationView.setAngle(angleString);
		
		rotationWrapper.setRotation(rotation);
		
		setHint(azimuth, pitch, roll, balance);
	}
	
	private void startCameraPreview() {	
		// On devices without the camera feature nothing opens, although the toggle stays checked.
		if (hasCamera()) {
			openCameraTask = new OpenCameraAsyncTask(this);
			openCameraTask.execute();
		}
	}
	
	private void stopCameraPreview() {
		if (openCameraTask != null) {
			try {
				// get() blocks the caller until the open task has finished, so a camera opened in
				// the background is captured here and closed instead of being kept. Exceptions
				// from a failed or cancelled task are ignored, and camera then keeps its previous
				// value.
				camera = openCameraTask.get();
			} catch (InterruptedException | CancellationException | ExecutionException e) {}
			
			openCameraTask.cancel(true);
			openCameraTask = null;
		}
		
		if (camera != null) {
			// The wrapper is hidden at once, and the close task is given the wrapper and the
			// preview along with the camera.
			cameraLayoutWrapper.setVisibility(View.INVISIBLE);
			
			new CloseCameraAsyncTask(cameraLayoutWrapper, cameraPreview).execute(camera);
			// Clearing the field keeps a later stop from closing the same camera again.
			camera = null;
		}
	}

	@Override
	public void onCameraOpened(Camera camera) {
		this.camera = camera;

		// A null camera leaves the wrapper untouched. Otherwise the preview is inserted at index 0
		// so it sits behind the wrapper's other children.
		if (camera != null) {
			cameraPreview = new CameraPreview(getActivity(), camera);
			cameraLayoutWrapper.addView(cameraPreview, 0);
			cameraLayoutWrapper.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean hasCamera() {
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	private void setHint(float azimuth, float pitch, float roll, float balance) {
		boolean hidden;
		
		// For example, pitch 20° plus roll 15° sums to 35°, which is above 30°, so the hint is
		// hidden.
		if (Math.abs(pitch) + Math.abs(roll) > VALID_ORIENTATION_ANGLE_PITCH) {
			hidden = true;
		} else {
			hidden = false;
		}
		
		hintView.setVisible(!hidden);
	}

}
