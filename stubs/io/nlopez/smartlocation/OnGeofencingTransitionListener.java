// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation;

import io.nlopez.smartlocation.geofencing.utils.TransitionGeofence;

public interface OnGeofencingTransitionListener {

    void onGeofenceTransition(TransitionGeofence transitionGeofence);
}
