package com.telteria.client;

import com.telteria.client.snapshot.Node;
import com.telteria.client.utilities.encoding.JsonHelpers;

/**
 * The data at a location when an event fired.
 */
public class DataSnapshot {

    private final Telteria ref;
    private final Node node;

    DataSnapshot(Telteria ref, Node node) {
        this.ref = ref;
        this.node = node;
    }

    /**
     * The data as stored: maps, lists, strings, numbers or booleans; null when there is none.
     */
    public Object getValue() {
        return node.getValue();
    }

    /**
     * Converts the stored plain value into valueType through the shared JSON mapper, the same way
     * a JSON document would be read into that type.
     */
    public <T> T getValue(Class<T> valueType) {
        return JsonHelpers.getMapper().convertValue(node.getValue(), valueType);
    }

    /**
     * The last key of the reference's path, or null at the root.
     */
    public String getKey() {
        return ref.getKey();
    }

    public Telteria getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
