/*
 * Leaf node for a floating-point number. Its hash string uses the hex of the double's bits, so a
 * value hashes the same however it would print. Equality and hashCode go through Double.equals,
 * under which NaN equals NaN and 0.0 differs from -0.0; ordering uses Double.compare.
 */
package com.telteria.client.snapshot;

import com.telteria.client.utilities.Utilities;

public class DoubleNode extends LeafNode<DoubleNode> {

    private final Double value;

    public DoubleNode(Double value, Node priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getHashString() {
        return getPriorityHash() + "number:" + Utilities.doubleToHashString(value);
    }

    @Override
    public DoubleNode updatePriority(Node priority) {
        return new DoubleNode(value, priority);
    }

    @Override
    protected LeafType getLeafType() {
        return LeafType.Number;
    }

    @Override
    protected int compareLeafValues(DoubleNode other) {
        return Double.compare(value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DoubleNode && value.equals(((DoubleNode) other).value)
                && priority.equals(((DoubleNode) other).priority);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + priority.hashCode();
    }
}
