// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation.location.config;

public enum LocationAccuracy { LOW, MEDIUM, HIGH }
