/*
 * Bundles an event's type, its registration and the snapshot it carries. fire hands the whole
 * event to the registration's fireEvent, so delivery is up to the registration.
 */
package com.telteria.client.core.view;

import com.telteria.client.DataSnapshot;
import com.telteria.client.core.EventRegistration;

/**
 * An event ready to be handed to its listener.
 */
public class DataEvent {

    private final EventTypes.EventType eventType;
    private final EventRegistration eventRegistration;
    private final DataSnapshot snapshot;

    public DataEvent(EventTypes.EventType eventType, EventRegistration eventRegistration, DataSnapshot snapshot) {
        this.eventType = eventType;
        this.eventRegistration = eventRegistration;
        this.snapshot = snapshot;
    }

    public DataSnapshot getSnapshot() {
        return snapshot;
    }

    public void fire() {
        eventRegistration.fireEvent(this);
    }
}
