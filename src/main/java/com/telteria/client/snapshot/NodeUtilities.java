/*
 * Turns plain JSON-shaped values into the immutable Node tree recursively, with no priority on any
 * node. Null and empty containers become EmptyNode.
 */
package com.telteria.client.snapshot;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NodeUtilities {

    /**
     * Makes a node from a plain value as JSON gives it: maps, lists, strings, numbers, booleans or
     * null. Whole numbers become LongNodes.
     */
    public static Node NodeFromJSON(Object value) {
        if (value == null) {
            return EmptyNode.Empty();
        } else if (value instanceof String) {
            return new StringNode((String) value, EmptyNode.Empty());
        } else if (value instanceof Boolean) {
            return new BooleanNode((Boolean) value, EmptyNode.Empty());
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            return new LongNode(((Number) value).longValue(), EmptyNode.Empty());
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // Whole numbers within long range become LongNodes: 3.0 becomes 3, while 2.5 stays a
            // DoubleNode. NaN fails the first test and infinity fails the second, so both stay
            // doubles.
            if (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) {
                return new LongNode((long) d, EmptyNode.Empty());
            }
            return new DoubleNode(d, EmptyNode.Empty());
        }
        TreeMap<String, Node> children = new TreeMap<String, Node>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(children, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                // List indexes become keys 0 to n-1; null or empty elements are skipped and leave
                // gaps.
                putChild(children, String.valueOf(i), list.get(i));
            }
        } else {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName());
        }
        return children.isEmpty() ? EmptyNode.Empty() : new ChildrenNode(children);
    }

    private static void putChild(TreeMap<String, Node> children, String key, Object value) {
        Node child = NodeFromJSON(value);
        // Dropping empty children keeps the rule that no stored child is empty, so a map holding
        // only nulls yields EmptyNode.
        if (!child.isEmpty()) {
            children.put(key, child);
        }
    }
}
