/*
 * Immutable node whose string-keyed children are held in key order; it reads back into plain maps
 * or lists and builds changed copies. Reading a missing child gives the shared EmptyNode, so a
 * path may walk past the data and still end in an empty node. Updates copy the map one level at a
 * time and drop empty children, so a node left with none collapses to EmptyNode. These nodes carry
 * no priority.
 */
package com.telteria.client.snapshot;

import com.telteria.client.core.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A node with named children, kept sorted by key; never changed in place.
 */
public class ChildrenNode implements Node {

    private final SortedMap<String, Node> children;

    /**
     * The map is kept as given, not copied, so the caller must not change it afterwards.
     */
    ChildrenNode(SortedMap<String, Node> children) {
        this.children = children;
    }

    public Map<String, Node> getChildren() {
        return Collections.unmodifiableMap(children);
    }

    @Override
    public Object getValue() {
        if (children.isEmpty()) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        int maxIndex = -1;
        boolean allIndexes = true;
        for (Map.Entry<String, Node> child : children.entrySet()) {
            map.put(child.getKey(), child.getValue().getValue());
            // The pattern allows at most nine digits, so parseInt cannot overflow. A single key
            // that is not an index turns the whole result into a map.
            if (allIndexes && child.getKey().matches("0|[1-9][0-9]{0,8}")) {
                maxIndex = Math.max(maxIndex, Integer.parseInt(child.getKey()));
            } else {
                allIndexes = false;
            }
        }
        // keys 0..n-1 (with a few gaps) were written as a list, and read back as one
        if (allIndexes && maxIndex < 2 * map.size()) {
            List<Object> list = new ArrayList<Object>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.set(Integer.parseInt(entry.getKey()), entry.getValue());
            }
            return list;
        }
        return map;
    }

    @Override
    public String getHashString() {
        StringBuilder hash = new StringBuilder();
        for (Map.Entry<String, Node> child : children.entrySet()) {
            // Each child adds :key: and its own hash, in key order, so an empty node hashes to
            // nothing.
            hash.append(":").append(child.getKey()).append(":").append(child.getValue().getHashString());
        }
        return hash.toString();
    }

    @Override
    public Node getPriority() {
        return EmptyNode.Empty();
    }

    @Override
    public Node updatePriority(Node priority) {
        // Any priority given is ignored, and the same node comes back.
        return this;
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public Node getImmediateChild(String key) {
        Node child = children.get(key);
        return child == null ? EmptyNode.Empty() : child;
    }

    @Override
    public Node updateImmediateChild(String key, Node child) {
        SortedMap<String, Node> updated = new TreeMap<String, Node>(children);
        if (child.isEmpty()) {
            updated.remove(key);
        } else {
            updated.put(key, child);
        }
        return updated.isEmpty() ? EmptyNode.Empty() : new ChildrenNode(updated);
    }

    @Override
    public Node getChild(Path path) {
        return path.isEmpty() ? this : getImmediateChild(path.getFront()).getChild(path.popFront());
    }

    @Override
    public Node updateChild(Path path, Node node) {
        if (path.isEmpty()) {
            return node;
        }
        String front = path.getFront();
        // Removal works through the same path. Updating a/b with an empty node drops b, and if a
        // is then empty, it is dropped from this node too.
        return updateImmediateChild(front, getImmediateChild(front).updateChild(path.popFront(), node));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChildrenNode && children.equals(((ChildrenNode) other).children);
    }

    @Override
    public int hashCode() {
        return children.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
