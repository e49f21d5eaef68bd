/*
 * Base for the single-value nodes: it holds the priority and answers the child operations for a
 * node that has no children. Reading any child gives EmptyNode. Writing a non-empty child, or any
 * node at a non-empty path, goes through EmptyNode, so the result holds only the new data and this
 * leaf's value and priority are gone. Subclasses supply the value, its hash, its type and its
 * ordering.
 */
package com.telteria.client.snapshot;

import com.telteria.client.core.Path;

/**
 * A node holding one value and no children.
 */
public abstract class LeafNode<T extends LeafNode> implements Node {

    protected enum LeafType {
        Boolean, Number, String
    }

    protected final Node priority;

    LeafNode(Node priority) {
        this.priority = priority;
    }

    protected abstract LeafType getLeafType();

    protected abstract int compareLeafValues(T other);

    protected String getPriorityHash() {
        // An empty priority adds nothing; otherwise the prefix is priority:, then the priority's
        // hash and a colon.
        return priority.isEmpty() ? "" : "priority:" + priority.getHashString() + ":";
    }

    @Override
    public Node getPriority() {
        return priority;
    }

    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public Node getImmediateChild(String key) {
        return EmptyNode.Empty();
    }

    @Override
    public Node updateImmediateChild(String key, Node child) {
        return child.isEmpty() ? this : EmptyNode.Empty().updateImmediateChild(key, child);
    }

    @Override
    public Node getChild(Path path) {
        return path.isEmpty() ? this : EmptyNode.Empty();
    }

    @Override
    public Node updateChild(Path path, Node node) {
        return path.isEmpty() ? node : EmptyNode.Empty().updateChild(path, node);
    }

    @Override
    public String toString() {
        return String.valueOf(getValue());
    }
}
