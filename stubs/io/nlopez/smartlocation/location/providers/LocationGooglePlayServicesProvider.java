// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation.location.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

/**
 * Location updates from the device's LocationManager. With the settings check on, a start while
 * location is off asks the user to turn it on, and the updates start from onActivityResult.
 */
public class LocationGooglePlayServicesProvider implements LocationListener {

    public static final int REQUEST_CHECK_SETTINGS = 20001;
    private static final String TAG = "SmartLocation";

    private Context context;
    private LocationManager locationManager;
    private boolean logging;
    private boolean checkLocationSettings;

    private OnLocationUpdatedListener listener;
    private LocationParams params;
    private boolean oneFix;

    public void init(Context context, boolean logging) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.logging = logging;
    }

    public void setCheckLocationSettings(boolean checkLocationSettings) {
        this.checkLocationSettings = checkLocationSettings;
    }

    public void start(OnLocationUpdatedListener listener, LocationParams params, boolean oneFix) {
        locationManager.removeUpdates(this);
        this.listener = listener;
        this.params = params;
        this.oneFix = oneFix;

        if (checkLocationSettings && !locationManager.isLocationEnabled()) {
            // This opens the system location settings screen instead of the library's in-place
            // Play Services dialog, and it needs the init context to be an Activity.
            log("location is off, asking to turn it on");
            ((Activity) context).startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CHECK_SETTINGS);
            return;
        }
        requestUpdates();
    }

    public void stop() {
        log("stop");
        locationManager.removeUpdates(this);
        listener = null;
    }

    /** The settings screen gives no result code of use, so only the location switch is read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS && listener != null && locationManager.isLocationEnabled()) {
            requestUpdates();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        OnLocationUpdatedListener current = listener;
        if (oneFix) {
            stop();
        }
        if (current != null) {
            current.onLocationUpdated(location);
        }
    }

    private void requestUpdates() {
        // High accuracy picks GPS, and medium or low both pick the network provider, whereas the
        // library's Play Services provider maps each accuracy to its own fused-location priority.
        String provider = params.getAccuracy() == LocationAccuracy.HIGH
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        log("start " + provider + (oneFix ? " once" : "") + ", every " + params.getInterval() + " ms, "
                + params.getDistance() + " m");
        locationManager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), this,
                Looper.getMainLooper());
    }

    private void log(String msg) {
        if (logging) {
            Log.d(TAG, msg);
        }
    }
}
