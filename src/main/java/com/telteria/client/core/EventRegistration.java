package com.telteria.client.core;

import com.telteria.client.Query;
import com.telteria.client.TelteriaError;
import com.telteria.client.core.view.Change;
import com.telteria.client.core.view.DataEvent;
import com.telteria.client.core.view.EventTypes.EventType;

/**
 * An event registration represents a listener that is interested in either a
 * specific event or events of a certain type
 */
public interface EventRegistration {
    boolean respondsTo(EventType eventType);

    DataEvent createEvent(Change change, Query query);

    void fireEvent(DataEvent eventData);

    /**
     * Tells the listener about a failure with the given error, instead of delivering data.
     */
    void fireCancelEvent(TelteriaError error);

    /**
     * Listed here so that implementations state their own equality.
     */
    @Override
    boolean equals(Object o);
}
