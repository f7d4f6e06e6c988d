// Stand-in for the Google Mobile Ads request: plain: gender and location as the app sets them.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    private final int gender;
    private final Location location;

    private AdRequest(Builder builder) {
        gender = builder.gender;
        location = builder.location;
    }

    public int getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public static final class Builder {

        private int gender = GENDER_UNKNOWN;
        private Location location;

        /** The stand-in serves no ads, test ads neither. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
