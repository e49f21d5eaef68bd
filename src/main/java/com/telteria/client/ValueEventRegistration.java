package com.telteria.client;

import com.telteria.client.core.EventRegistration;
import com.telteria.client.core.view.Change;
import com.telteria.client.core.view.DataEvent;
import com.telteria.client.core.view.EventTypes.EventType;

/**
 * A value listener at a location; a single-value one fires once and is then removed.
 */
class ValueEventRegistration implements EventRegistration {

    private final ValueEventListener listener;
    private final Telteria ref;
    final boolean once;
    /** Set when the listener is removed, so that events already posted are dropped. */
    volatile boolean removed;
    /** The hash of the data last handed to the listener; null before the first event. */
    String lastHash;

    ValueEventRegistration(ValueEventListener listener, Telteria ref, boolean once) {
        this.listener = listener;
        this.ref = ref;
        this.once = once;
    }

    @Override
    public boolean respondsTo(EventType eventType) {
        return eventType == EventType.VALUE;
    }

    @Override
    public DataEvent createEvent(Change change, Query query) {
        // The snapshot's ref comes from the query passed in, not from the ref stored here.
        return new DataEvent(EventType.VALUE, this, new DataSnapshot(query.getRef(), change.getNode()));
    }

    @Override
    public void fireEvent(DataEvent eventData) {
        if (!removed) {
            listener.onDataChange(eventData.getSnapshot());
        }
    }

    @Override
    public void fireCancelEvent(TelteriaError error) {
        if (!removed) {
            listener.onCancelled(error);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueEventRegistration && ((ValueEventRegistration) o).listener == listener;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener);
    }
}
