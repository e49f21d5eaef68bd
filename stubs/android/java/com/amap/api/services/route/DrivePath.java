/* Stand-in for the AMap SDK (search services), a server that cannot be had: one drive path, straight from start to target. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class DrivePath {
    private final List<LatLonPoint> polyline;
    private final float distance;

    DrivePath(LatLonPoint start, LatLonPoint target, float distance) {
        this.polyline = Arrays.asList(start, target);
        this.distance = distance;
    }

    /** The points of the path, start first. */
    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}
