package de.galrira.mammutsafetyapp.providers;

import android.content.Context;
import android.location.LocationManager;

/**
 * Provides altitude updates from GPS.
 */

public class AltitudeProvider extends PositionProvider{

	protected static final String TAG = "AltitudeProvider";

	public AltitudeProvider( Context context, PositionListener listener ){
		super( context , listener);
	}

	/**
	 * Unlike the base class, no last known location is reported before tracking starts.
	 */
	public void start() {
		restart();
	}

	/**
	 * Re-start the best provider for altitude tracking, i.e. GPS. This method is protected to allow subclasses to override this method.
	 */
	protected void restart() {
		// Both registrations are removed first, so each call starts from a clean state whether or
		// not tracking was already running.
		locationManager.removeUpdates( this );
		locationManager.removeGpsStatusListener( this );
		// Only GPS is used here. Unlike the base class there is no fallback provider, so a
		// disabled GPS is reported as an unavailable position.
		if( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
			locationManager.addGpsStatusListener( this );
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, LOCATION_UPDATE_MIN_DISTANCE_METERS ,this, null );
		}
		else {
			listener.onPositionUnavailable();
		}
	}
}
