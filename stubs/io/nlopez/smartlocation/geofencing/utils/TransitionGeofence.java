// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation.geofencing.utils;

import io.nlopez.smartlocation.geofencing.model.GeofenceModel;

/** A fence and the transition (enter 1, exit 2, dwell 4) that a fix made. */
public class TransitionGeofence {

    private final GeofenceModel geofenceModel;
    private final int transitionType;

    public TransitionGeofence(GeofenceModel geofenceModel, int transitionType) {
        this.geofenceModel = geofenceModel;
        this.transitionType = transitionType;
    }

    public GeofenceModel getGeofenceModel() {
        return geofenceModel;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
