package com.telteria.client.core.view;

import com.telteria.client.snapshot.Node;

/**
 * What happened at a listener's location: the kind of event and the data there now.
 */
public class Change {

    private final EventTypes.EventType eventType;
    private final Node node;

    /**
     * Private, so valueChange is the only way in and every Change is of type VALUE.
     */
    private Change(EventTypes.EventType eventType, Node node) {
        this.eventType = eventType;
        this.node = node;
    }

    public static Change valueChange(Node node) {
        return new Change(EventTypes.EventType.VALUE, node);
    }

    public EventTypes.EventType getEventType() {
        return eventType;
    }

    public Node getNode() {
        return node;
    }
}
