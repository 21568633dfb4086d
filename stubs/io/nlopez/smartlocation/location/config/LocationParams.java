// Stand-in for the SmartLocation library (its Play Services parts can't be had here), over Android's
// LocationManager and Geocoder.
package io.nlopez.smartlocation.location.config;

/** The accuracy picks the provider; interval (ms) and distance (m) are the least between updates. */
public class LocationParams {

    private final LocationAccuracy accuracy;
    private final float distance;
    private final long interval;

    private LocationParams(Builder builder) {
        accuracy = builder.accuracy;
        distance = builder.distance;
        interval = builder.interval;
    }

    public LocationAccuracy getAccuracy() {
        return accuracy;
    }

    public float getDistance() {
        return distance;
    }

    public long getInterval() {
        return interval;
    }

    public static class Builder {

        private LocationAccuracy accuracy = LocationAccuracy.MEDIUM;
        private float distance;
        private long interval;

        public Builder setAccuracy(LocationAccuracy accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }

        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LocationParams build() {
            return new LocationParams(this);
        }
    }
}
