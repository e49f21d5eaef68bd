package com.telteria.wildgeo;

import com.telteria.client.Telteria;

/**
 * Locations of keys under one reference, each stored as {g: geohash, l: [lat, lng]}.
 */
public class WildGeo {

    private final Telteria telteria;

    /**
     * All locations are read and written through this client.
     */
    public WildGeo(Telteria telteria) {
        this.telteria = telteria;
    }

    public Telteria getTelteria() {
        return telteria;
    }

    /**
     * The keys within radius kilometres of the center.
     */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        // Each call builds a new query bound to this instance; nothing is cached here.
        return new GeoQuery(this, center, radius);
    }
}
