package de.galrira.mammutsafetyapp.providers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import de.galrira.mammutsafetyapp.helper.math.AngleLowpassFilter;

/**
 * Provides information about the current orientation of the device by calculating the geomagnetic field.
 */

public class DeviceOrientationProvider implements SensorEventListener {

    private static final String TAG = "DeviceOrientationProvider";

    /**
     * Smallest delay in nanoseconds between two sensor readings to perform actual recalculation.
     */
	private static final int MIN_DELAY_NANOS = 50000000;

    /**
     * z vector of world coordinate system when the device is at neutral position.
     */
	private final float[] S_Z_VECTOR = {0, 0, 1, 1};

    /**
     * Both start as zero vectors, so results only mean something once each sensor has delivered at
     * least one accepted reading.
     */
    private float[] valuesAccelerometer = new float[3];
    private float[] valuesMagneticField = new float[3];
    /**
     * Sixteen entries make getRotationMatrix fill a 4x4 matrix, which Matrix.multiplyMV needs.
     * Indices 8 and 9 below therefore refer to the 4x4 layout.
     */
    private float[] rotationMatrix      = new float[16];
    private float[] inclinationMatrix   = new float[9];
    private float[] rotationValues      = new float[3];
    private float[] pitchVector         = new float[4];

	private AngleLowpassFilter azimuthFilter = new AngleLowpassFilter();

    private AngleLowpassFilter pitchFilter = new AngleLowpassFilter();

    private AngleLowpassFilter rollFilter = new AngleLowpassFilter();

	/**
	 * Balance is smoothed with 0.5, while the angle filters use their default unless the second
	 * constructor is used.
	 */
	private AngleLowpassFilter balanceFilter = new AngleLowpassFilter( 0.5f );

	private float balanceOffset = 0;

    /**
     * Starting at 0 lets the first reading of each sensor pass the delay check.
     */
    private long lastSensorChangedTimeAccel = 0;
    private long lastSensorChangedTimeMag = 0;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private DeviceOrientationListener listener;

    public DeviceOrientationProvider( Context context, DeviceOrientationListener listener ){
		this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if( sensorManager != null ){
            accelerometer = sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
            magnetometer  = sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD );
        }
    }

	/**
	 * Initializes an instance of DeviceOrientationProvider that uses a given smoothing value to smooth orientation values.
	 * @param context Application context that is needed to access the system's sensor manager.
	 * @param listener Listener receiving device orientation updates
	 * @param smoothingAngle Smoothing value to smooth azimuth, pitch, roll.
	 * @param smoothingBalance Smoothing value to smooth balance.
	 */
	public DeviceOrientationProvider( Context context, DeviceOrientationListener listener, float smoothingAngle, float smoothingBalance ){
		// The filters created by the delegated constructor are replaced, so the given smoothing
		// values apply from the first reading.
		this(context, listener);
        azimuthFilter = new AngleLowpassFilter(smoothingAngle);
        pitchFilter = new AngleLowpassFilter(smoothingAngle);
        rollFilter = new AngleLowpassFilter(smoothingAngle);
		balanceFilter = new AngleLowpassFilter( smoothingBalance );
	}
	
	/**
	 * Registers sensor listeners and leads to start of sensor recording.
	 */
    public void start(){
        // If either sensor is missing nothing is registered, and the listener never receives
        // updates.
        if( sensorManager != null && accelerometer != null && magnetometer != null ){
	        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

	/**
	 * Unregisters sensor listeners and leads to stop of sensor recording.
	 */
    public void stop() {
        if( sensorManager != null ){
            sensorManager.unregisterListener( this );
        }
    }

	/**
	 * Calibrates the balance angle to zero by using the current angle as offset to be added.
	 */
	public void calibrateBalanceToCurrentValue(){
		//Simply change the offset to be added to balance angle, which is the balance value negated
		this.balanceOffset = -balanceFilter.get();
	}

	/**
	 * Resets the calibration of balance angle by setting Offset to zero.
	 */
	public void resetBalanceCalibration(){
		this.balanceOffset = 0;
	}

    public void onSensorChanged( SensorEvent event ) {

        // Depending on the sensor type, attempt to copy the sensor values into the rotation matrix.
        // Limit sensor sensitivity by defining a minimum delay between two sensor readings
        switch( event.sensor.getType() ) {
            case Sensor.TYPE_ACCELEROMETER:
                // A reading that comes less than 50 ms (50,000,000 ns) after the last accepted one
                // of the same sensor is dropped without recomputing. Other sensor types fall
                // through and recompute with the stored values.
                if( (event.timestamp - lastSensorChangedTimeAccel) >= MIN_DELAY_NANOS ){
                    lastSensorChangedTimeAccel = event.timestamp;
                    // The values are copied because the framework may reuse the event object.
                    valuesAccelerometer = event.values.clone();
                }
                else{
                    return;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                if( (event.timestamp - lastSensorChangedTimeMag) >= MIN_DELAY_NANOS ){
                    lastSensorChangedTimeMag = event.timestamp;
                    valuesMagneticField = event.values.clone();
                }
                else{
                    return;
                }
                break;
        }
        
        // If no matrix can be built, no update is sent.
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, valuesAccelerometer, valuesMagneticField);

        if (success) {
	        float azimuth, pitch, roll, balance;
           
            SensorManager.getOrientation(rotationMatrix, rotationValues);
            
            azimuth   = rotationValues[0];
            roll      = rotationValues[2];
	        // android.opengl.Matrix reads the array column-major, so the result is (R[8], R[9],
	        // R[10], 1): the world z axis in device coordinates.
	        Matrix.multiplyMV(pitchVector, 0, rotationMatrix, 0, S_Z_VECTOR, 0);
	        // Example: a device lying flat face up has R[9]=0 and R[10]=1, giving pitch 0.
	        pitch     = (float) -Math.atan2(pitchVector[1], pitchVector[2]);

            azimuthFilter.add(azimuth);
            pitchFilter.add(pitch);
            rollFilter.add(roll);

	        //Balance value is clipped to the ranges: -90° - 0° or 0° - 90°
	        float tmp = (float) Math.sqrt(rotationMatrix[8]*rotationMatrix[8]+rotationMatrix[9]*rotationMatrix[9]);
	        // avoid division by zero
	        tmp = (tmp == 0) ? 0 : rotationMatrix[8] / tmp;
	        balance   = (float) Math.asin(tmp);
	        // When the getOrientation pitch is positive the angle is mirrored, extending the range
	        // past π/2. Example: 0.3 becomes π - 0.3 ≈ 2.84.
	        if( rotationValues[1] > 0 ){
		        balance = (float) (Math.PI - balance);
	        }
            balanceFilter.add(balance);

            // The calibration offset is added after filtering, so a new offset applies at once
            // without passing through the filter.
            listener.onOrientationChanged( azimuthFilter.get(), pitchFilter.get(), rollFilter.get(), balanceFilter.get() + balanceOffset );
        }
    }
    
    public void onAccuracyChanged( Sensor sensor, int accuracy ) {
    }

	/**
	 * Receives information about the device orientation.
	 */
	public interface DeviceOrientationListener {

		/**
		 * Called when the device orientation has changed. All angles are in rad.
		 * @param azimuth Rotation around the z-axis in rad. 0 is Y-direction of world coordinate system.
		 * @param pitch Rotation around the x-axis in rad. 0 means the device is horizontal. Negative values mean the device top is pointed toward sky(?) above.
		 * @param roll Rotation around the y-axis in rad.
		 * @param balance Rotation around the axis which lies on the Y-Z plane and is perpendicular to the side of the device where display is situated, if buttons etc. are at the bottom of the device. 0 means device is parallel to X-Y plane. Negative values mean the device rotation is stronger in clockwise direction.
		 */
		void onOrientationChanged( float azimuth, float pitch, float roll, float balance );

	}
}
