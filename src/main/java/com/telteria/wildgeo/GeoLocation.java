/*
 * A fixed latitude and longitude in degrees, printed as GeoLocation(lat, lng); GeoQuery builds
 * these and measures distances between them.
 */
package com.telteria.wildgeo;

/**
 * A point on the earth, in degrees.
 */
public class GeoLocation {

    public final double latitude;
    public final double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "GeoLocation(" + latitude + ", " + longitude + ")";
    }
}
