/*
 * The kinds of change a listener at a location can be told of.
 */
package com.telteria.client.core.view;

public class EventTypes {

    public enum EventType {
        CHILD_REMOVED, CHILD_ADDED, CHILD_MOVED, CHILD_CHANGED, VALUE
    }
}
