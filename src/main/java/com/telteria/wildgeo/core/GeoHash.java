/*
 * Turns a location into a fixed ten-character geohash by halving the longitude and latitude ranges
 * in turn and packing every five resulting bits into one character.
 */
package com.telteria.wildgeo.core;

import com.telteria.wildgeo.GeoLocation;

/**
 * The base-32 geohash of a location, ten characters long.
 */
public class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int PRECISION = 10;

    private final String geoHash;

    public GeoHash(GeoLocation location) {
        double[] latRange = {-90, 90};
        double[] lngRange = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bits = 0;
        int ch = 0;
        // Fifty bits in all, starting with longitude, so each axis gets 25; a value on the
        // midpoint takes the upper half, e.g. longitude 0 against midpoint 0 gives bit 1 and
        // narrows the range to [0, 180].
        while (hash.length() < PRECISION) {
            double[] range = even ? lngRange : latRange;
            double value = even ? location.longitude : location.latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        geoHash = hash.toString();
    }

    public String getGeoHashString() {
        return geoHash;
    }
}
