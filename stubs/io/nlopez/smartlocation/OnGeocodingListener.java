// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation;

import io.nlopez.smartlocation.geocoding.utils.LocationAddress;

import java.util.List;

public interface OnGeocodingListener {

    void onLocationResolved(String name, List<LocationAddress> results);
}
