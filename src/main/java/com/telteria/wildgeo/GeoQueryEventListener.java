package com.telteria.wildgeo;

import com.telteria.client.TelteriaError;

/**
 * What a geo query reports about the keys within its radius.
 */
public interface GeoQueryEventListener {

    /**
     * Called for a key that is within the radius, with its current location.
     */
    void onKeyEntered(String key, GeoLocation location);

    void onKeyExited(String key);

    void onKeyMoved(String key, GeoLocation location);

    /** All the data present when the query started has been reported. */
    void onGeoQueryReady();

    /**
     * Called when the query fails, with the client's error.
     */
    void onGeoQueryError(TelteriaError error);
}
