// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation.geocoding.utils;

import android.location.Address;
import android.location.Location;

/** A place that direct geocoding found for a name. */
public class LocationAddress {

    private final Location location;

    public LocationAddress(Address address) {
        location = new Location("geocoder");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
    }

    public Location getLocation() {
        return location;
    }
}
