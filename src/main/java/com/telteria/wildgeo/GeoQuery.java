/*
 * Tracks the keys whose stored location lies within radius km of center. Each new value of the
 * WildGeo data is compared with the previous set to report exits, entries and moves. The first
 * listener added starts the value subscription, and removing the last one stops it and clears all
 * state. Ready is reported once, after the first update, and listeners added later get the current
 * keys replayed.
 */
package com.telteria.wildgeo;

import com.telteria.client.DataSnapshot;
import com.telteria.client.TelteriaError;
import com.telteria.client.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the keys of a WildGeo within a radius of a center: entered, moved and exited as their
 * locations change, ready once the data present at the start has been reported.
 */
public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final WildGeo wildGeo;
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<GeoQueryEventListener>();
    /**
     * Insertion order is kept, so replays to late listeners list keys in the order they first
     * entered.
     */
    private final Map<String, GeoLocation> inside = new LinkedHashMap<String, GeoLocation>();
    private boolean ready;

    private final ValueEventListener dataListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            update(snapshot.getValue());
        }

        @Override
        public void onCancelled(TelteriaError error) {
            for (GeoQueryEventListener listener : new ArrayList<GeoQueryEventListener>(listeners)) {
                listener.onGeoQueryError(error);
            }
        }
    };

    GeoQuery(WildGeo wildGeo, GeoLocation center, double radius) {
        this.wildGeo = wildGeo;
        this.center = center;
        this.radius = radius;
    }

    public synchronized void addGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            wildGeo.getTelteria().addValueEventListener(dataListener);
        } else if (ready) {
            for (Map.Entry<String, GeoLocation> key : inside.entrySet()) {
                listener.onKeyEntered(key.getKey(), key.getValue());
            }
            listener.onGeoQueryReady();
        }
    }

    public synchronized void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            wildGeo.getTelteria().removeEventListener(dataListener);
            // Clearing resets the query, so the next subscription reports every key as entered and
            // fires ready again.
            inside.clear();
            ready = false;
        }
    }

    private synchronized void update(Object value) {
        Map<String, GeoLocation> now = new HashMap<String, GeoLocation>();
        // Anything that is not a map, including no data at all, counts as no keys, so every key
        // inside exits.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                GeoLocation location = locationOf(entry.getValue());
                // The bound is inclusive: a key exactly radius km away counts as inside.
                if (location != null && distanceKm(center, location) <= radius) {
                    now.put(String.valueOf(entry.getKey()), location);
                }
            }
        }
        // Listeners are copied once, so a callback that adds or removes listeners does not change
        // who hears this update.
        List<GeoQueryEventListener> current = new ArrayList<GeoQueryEventListener>(listeners);
        // Exits go out before entries and moves, and a key still inside at the same coordinates
        // fires nothing.
        for (String key : new ArrayList<String>(inside.keySet())) {
            if (!now.containsKey(key)) {
                inside.remove(key);
                for (GeoQueryEventListener listener : current) {
                    listener.onKeyExited(key);
                }
            }
        }
        for (Map.Entry<String, GeoLocation> entry : now.entrySet()) {
            GeoLocation before = inside.put(entry.getKey(), entry.getValue());
            for (GeoQueryEventListener listener : current) {
                if (before == null) {
                    listener.onKeyEntered(entry.getKey(), entry.getValue());
                } else if (before.latitude != entry.getValue().latitude || before.longitude != entry.getValue().longitude) {
                    listener.onKeyMoved(entry.getKey(), entry.getValue());
                }
            }
        }
        if (!ready) {
            ready = true;
            for (GeoQueryEventListener listener : current) {
                listener.onGeoQueryReady();
            }
        }
    }

    /** The [lat, lng] under l, or null when the child holds none. */
    private static GeoLocation locationOf(Object child) {
        if (!(child instanceof Map)) {
            return null;
        }
        Object l = ((Map<?, ?>) child).get("l");
        if (!(l instanceof List) || ((List<?>) l).size() != 2) {
            return null;
        }
        Object lat = ((List<?>) l).get(0);
        Object lng = ((List<?>) l).get(1);
        // Both entries may be numbers of any kind; they are read as doubles.
        if (!(lat instanceof Number) || !(lng instanceof Number)) {
            return null;
        }
        return new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
    }

    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine distance on a sphere of radius 6371 km. For example, from (0, 0) to (0, 1), h
        // is about 7.615e-5 and the result is about 111.19 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }
}
