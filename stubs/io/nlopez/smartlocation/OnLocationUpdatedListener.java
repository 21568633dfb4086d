// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
