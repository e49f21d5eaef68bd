/* Stand-in for the AMap SDK (maps), which needs Android-only native libraries; the map is a renderer: a line the map keeps. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Polyline {
    private final AMap map;
    private final List<LatLng> points;

    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
