// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation;

import android.location.Address;
import android.location.Location;

import java.util.List;

public interface OnReverseGeocodingListener {

    void onAddressResolved(Location original, List<Address> results);
}
