package de.galrira.mammutsafetyapp.providers;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/**
 * Implementation of a location provider that uses the best provider for position values
 * and provides these updates to an implementation of PositionListener.
 */
public class PositionProvider implements LocationListener, GpsStatus.Listener {

    protected static final String TAG = "PositionProvider";

    /**
     * Updates are requested at 15,000 ms intervals and only after a move of at least 5 m.
     */
    protected static final int LOCATION_UPDATE_MIN_DISTANCE_METERS = 5;
    protected static final int LOCATION_UPDATE_INTERVAL_MILLIS = 15000;

    protected LocationManager locationManager;
    protected Context context;
    protected Criteria providerCriteria;
    protected PositionListener listener;

    public PositionProvider( Context context, PositionListener listener ){
        this.context = context;
        this.listener = listener;
        // These criteria drive both provider selection and the criteria-based request in
        // restart().
        providerCriteria = new Criteria();
        providerCriteria.setHorizontalAccuracy( Criteria.ACCURACY_FINE );
        providerCriteria.setSpeedRequired( false );
        providerCriteria.setCostAllowed( false );
        providerCriteria.setBearingRequired( false );
        providerCriteria.setAltitudeRequired( false );
        locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
    }

    /**
     * Starts provider updates
     */
    public void start() {
        // The last known fix is reported first, so listeners get a position before the first live
        // update. A null fix is not reported.
        String bestProviderName =  locationManager.getBestProvider( providerCriteria, true );
        if (bestProviderName != null){
            Location latestLocation = locationManager.getLastKnownLocation( bestProviderName );
            if(latestLocation != null){
                listener.onPositionChanged( latestLocation );
            }
        }
        restart();
    }

    public void stop() {
        locationManager.removeUpdates( this );
        locationManager.removeGpsStatusListener( this );
    }

    /**
     * Re-start the best provider for position tracking, i.e. GPS. This method is protected to allow subclasses to override this method.
     */
    protected void restart() {
        // Only enabled providers matching the criteria are counted.
        final List<String> providerNames = locationManager.getProviders( providerCriteria, true );
        boolean isProviderSelectionPossible = providerNames.size() > 0;
        // Unavailability is reported when nothing matches, but the steps below still run.
        if( !isProviderSelectionPossible ){
            listener.onPositionUnavailable();
        }

        String bestProviderName = locationManager.getBestProvider(providerCriteria, true);

        // Earlier registrations are dropped before requesting again, because this method runs on
        // every provider enable or disable.
        locationManager.removeUpdates( this );
        locationManager.removeGpsStatusListener( this );

        // With GPS as the best provider, the provider at index 1 of the matching list is requested
        // as well. Both feed onLocationChanged through the same listener.
        if (LocationManager.GPS_PROVIDER.equals(bestProviderName)) {
				locationManager.addGpsStatusListener( this );
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL_MILLIS, LOCATION_UPDATE_MIN_DISTANCE_METERS, this, null );
            if( providerNames.size() > 1 ){
                String secondBestProviderName =  providerNames.get( 1 );
                try{
                    locationManager.requestLocationUpdates( secondBestProviderName, LOCATION_UPDATE_INTERVAL_MILLIS, LOCATION_UPDATE_MIN_DISTANCE_METERS, this, null );
                }
                catch (IllegalArgumentException e){
                    listener.onPositionUnavailable();
                }
            }
        }
        else {
            try{
                // Without GPS the manager picks a provider from the criteria. An
                // IllegalArgumentException is reported as unavailability.
                locationManager.requestLocationUpdates( LOCATION_UPDATE_INTERVAL_MILLIS, LOCATION_UPDATE_MIN_DISTANCE_METERS, providerCriteria, this, null );
            }
            catch (IllegalArgumentException e){
                listener.onPositionUnavailable();
            }
        }
    }
    
    /**
     * Tries to navigate to location settings.
     */
    public void navigateToPositionSettings(){
        context.startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
    }
    
    @Override
    public void onLocationChanged( Location location ) {
        // Null locations are ignored.
        if( location != null ){
            listener.onPositionChanged( location );
        }
    }

    @Override
    public void onStatusChanged( String s, int i, Bundle bundle ) {
    }

    @Override
    public void onProviderEnabled( String s ) {
        // Any provider change re-runs the whole selection.
        restart();
    }

    @Override
    public void onProviderDisabled( String s ) {
        restart();
    }

    @Override
    public void onGpsStatusChanged( int event ) {
        switch( event ){
        // Only the GPS start event is forwarded. All other status events are ignored.
        case GpsStatus.GPS_EVENT_STARTED:
            listener.onGpsStarted();
            break;
        default:
            break;
        }
    }

    /**
     * Listener for changes of a position provider.
     * Receives information about the current position of the device, whether position is unavailable or whether GPS has
     * started.
     */
    public interface PositionListener {

        /**
         * Called when the position has changed.
         * @param position The device's current position.
         */
        void onPositionChanged(Location position);

        /**
         * Called when the position is (temporally) unavailable.
         */
        void onPositionUnavailable();

        /**
         * Called when GPS has just started.
         */
        void onGpsStarted();

    }
}
