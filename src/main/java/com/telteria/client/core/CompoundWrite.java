/*
 * Holds a merge as an ordered map from relative path to node, built from a map whose keys may
 * contain slashes. apply lays each node over the given one in insertion order, so when keys
 * overlap the later one is applied last, and getValue turns the writes back into a plain map of
 * the same shape.
 */
package com.telteria.client.core;

import com.telteria.client.snapshot.Node;
import com.telteria.client.snapshot.NodeUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Several writes under one path at once, as updateChildren makes them: each key a relative path.
 */
public class CompoundWrite {

    private final Map<Path, Node> writes;

    private CompoundWrite(Map<Path, Node> writes) {
        this.writes = writes;
    }

    public static CompoundWrite fromValue(Map<String, Object> merge) {
        Map<Path, Node> writes = new LinkedHashMap<Path, Node>();
        for (Map.Entry<String, Object> entry : merge.entrySet()) {
            writes.put(new Path(entry.getKey()), NodeUtilities.NodeFromJSON(entry.getValue()));
        }
        return new CompoundWrite(writes);
    }

    public Node apply(Node node) {
        for (Map.Entry<Path, Node> write : writes.entrySet()) {
            node = node.updateChild(write.getKey(), write.getValue());
        }
        return node;
    }

    /**
     * The writes as plain values under their relative paths.
     */
    public Map<String, Object> getValue() {
        Map<String, Object> value = new LinkedHashMap<String, Object>();
        for (Map.Entry<Path, Node> write : writes.entrySet()) {
            // Path strings start with "/", which is cut off, e.g. key a/b gives "a/b"; a key with
            // no segments prints as "/" and becomes "".
            value.put(write.getKey().toString().substring(1), write.getValue().getValue());
        }
        return value;
    }
}
