// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation.geofencing.model;

/**
 * A circular fence. The transition holds the types it reports (enter 1, exit 2, dwell 4); the
 * expiration is in ms after the fence is added, and negative never expires.
 */
public class GeofenceModel {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transition;
    private final long expiration;
    private final int loiteringDelay;

    private GeofenceModel(Builder builder) {
        requestId = builder.requestId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        transition = builder.transition;
        expiration = builder.expiration;
        loiteringDelay = builder.loiteringDelay;
    }

    public String getRequestId() {
        return requestId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getTransition() {
        return transition;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getLoiteringDelay() {
        return loiteringDelay;
    }

    public static class Builder {

        private final String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transition;
        private long expiration = -1;
        private int loiteringDelay;

        public Builder(String requestId) {
            this.requestId = requestId;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public Builder setTransition(int transition) {
            this.transition = transition;
            return this;
        }

        public Builder setExpiration(long expiration) {
            this.expiration = expiration;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public GeofenceModel build() {
            return new GeofenceModel(this);
        }
    }
}
