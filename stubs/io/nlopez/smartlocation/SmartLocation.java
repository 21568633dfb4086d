// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import io.nlopez.smartlocation.geocoding.utils.LocationAddress;
import io.nlopez.smartlocation.geofencing.model.GeofenceModel;
import io.nlopez.smartlocation.geofencing.utils.TransitionGeofence;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartLocation {

    private static final String TAG = "SmartLocation";
    private static final int MAX_RESULTS = 5;

    private final Context context;
    private final boolean logging;
    private final LocationManager locationManager;
    private LocationGooglePlayServicesProvider lastProvider;

    private SmartLocation(Context context, boolean logging) {
        this.context = context;
        this.logging = logging;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static class Builder {

        private final Context context;
        private boolean logging;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context, logging);
        }
    }

    /** Controls the provider used last, so that its stop() ends what location(provider) began. */
    public LocationControl location() {
        return location(lastProvider != null ? lastProvider : new LocationGooglePlayServicesProvider());
    }

    public LocationControl location(LocationGooglePlayServicesProvider provider) {
        provider.init(context, logging);
        lastProvider = provider;
        return new LocationControl(provider);
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl();
    }

    public GeofencingControl geofencing() {
        return new GeofencingControl();
    }

    public class LocationControl {

        private final LocationGooglePlayServicesProvider provider;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix;

        private LocationControl(LocationGooglePlayServicesProvider provider) {
            this.provider = provider;
        }

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            provider.start(listener, params, oneFix);
        }

        public void stop() {
            provider.stop();
        }

        public LocationState state() {
            return new LocationState();
        }

        /** The newest fix that any provider knows. */
        public Location getLastLocation() {
            Location newest = null;
            for (String name : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(name);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }
    }

    public class LocationState {

        public boolean locationServicesEnabled() {
            return locationManager.isLocationEnabled();
        }

        public boolean isAnyProviderAvailable() {
            return isGpsAvailable() || isNetworkAvailable();
        }

        public boolean isGpsAvailable() {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        public boolean isNetworkAvailable() {
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        public boolean isPassiveAvailable() {
            return locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        }
    }

    /** Each request is answered before it returns, so stop() finds nothing pending. */
    public class GeocodingControl {

        /**
         * Geocoder runs on the caller's thread and blocks it while it queries, and the listener is
         * called on that thread too, whereas the library's geocoding answers later from a
         * background service. An IOException yields an empty list rather than an error.
         */
        public void reverse(Location location, OnReverseGeocodingListener listener) {
            List<Address> addresses;
            try {
                addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), MAX_RESULTS);
            } catch (IOException e) {
                Log.w(TAG, "reverse geocoding failed", e);
                addresses = Collections.emptyList();
            }
            listener.onAddressResolved(location, addresses);
        }

        public void direct(String name, OnGeocodingListener listener) {
            List<LocationAddress> results = new ArrayList<LocationAddress>();
            try {
                for (Address address : new Geocoder(context).getFromLocationName(name, MAX_RESULTS)) {
                    results.add(new LocationAddress(address));
                }
            } catch (IOException e) {
                Log.w(TAG, "direct geocoding failed", e);
            }
            listener.onLocationResolved(name, results);
        }

        public void stop() {
        }
    }

    /**
     * Follows the device's fixes while started and reports enter (1), exit (2) and dwell (4,
     * inside for the loitering delay) for the fences whose transition asks for that type.
     */
    public class GeofencingControl implements LocationListener {

        private static final int ENTER = 1;
        private static final int EXIT = 2;
        private static final int DWELL = 4;

        private final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
        private OnGeofencingTransitionListener listener;

        private class Fence {
            final GeofenceModel model;
            final long addedAt = SystemClock.elapsedRealtime();
            long enteredAt = -1;
            boolean dwelt;

            Fence(GeofenceModel model) {
                this.model = model;
            }
        }

        public void add(GeofenceModel model) {
            if (model != null) {
                fences.put(model.getRequestId(), new Fence(model));
            }
        }

        public void addAll(List<GeofenceModel> models) {
            if (models != null) {
                for (GeofenceModel model : models) {
                    add(model);
                }
            }
        }

        public void remove(String requestId) {
            fences.remove(requestId);
        }

        public void removeAll(List<String> requestIds) {
            for (String requestId : requestIds) {
                remove(requestId);
            }
        }

        public void start(OnGeofencingTransitionListener listener) {
            this.listener = listener;
            // Only the passive provider is followed, so fixes arrive only when some other app or
            // client asks for location. Fences are checked by this code on each fix rather than by
            // Play Services, so with no fixes there are no transitions and no expiry.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }

        public void stop() {
            locationManager.removeUpdates(this);
            listener = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<Fence> it = fences.values().iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                GeofenceModel model = fence.model;
                // Expiry is checked only when a fix arrives, and an expired fence is dropped
                // without an exit report.
                if (model.getExpiration() >= 0 && now - fence.addedAt > model.getExpiration()) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        model.getLatitude(), model.getLongitude(), distance);
                boolean inside = distance[0] <= model.getRadius();
                if (inside && fence.enteredAt < 0) {
                    fence.enteredAt = now;
                    fence.dwelt = false;
                    report(model, ENTER);
                } else if (!inside && fence.enteredAt >= 0) {
                    fence.enteredAt = -1;
                    report(model, EXIT);
                } else if (inside && !fence.dwelt && now - fence.enteredAt >= model.getLoiteringDelay()) {
                    fence.dwelt = true;
                    report(model, DWELL);
                }
            }
        }

        private void report(GeofenceModel model, int type) {
            if (listener != null && (model.getTransition() & type) != 0) {
                listener.onGeofenceTransition(new TransitionGeofence(model, type));
            }
        }
    }
}
