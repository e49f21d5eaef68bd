/*
 * Receives the data at a location when it changes, or an error when the listen is cancelled.
 */
package com.telteria.client;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(TelteriaError error);
}
