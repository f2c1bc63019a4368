package de.galrira.mammutsafetyapp;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Robolectric refuses the GpsStatus API on SDK 31+, while Android keeps it for apps that target
 * SDK 30 or lower, as this one does. Set for every test in robolectric.properties.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> listeners = new CopyOnWriteArraySet<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    /** GpsStatus listeners hear the start as GPS_EVENT_STARTED, as on a device. */
    @Override
    public void simulateGnssStatusStarted() {
        super.simulateGnssStatusStarted();
        for (GpsStatus.Listener listener : listeners) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        }
    }
}
