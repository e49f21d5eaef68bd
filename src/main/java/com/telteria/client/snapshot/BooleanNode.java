/*
 * Leaf node for a boolean; changing the priority makes a new node. Its hash string is the priority
 * part, then boolean: and the value. Equality and hashCode need both value and priority, and
 * ordering puts false before true.
 */
package com.telteria.client.snapshot;

public class BooleanNode extends LeafNode<BooleanNode> {

    private final Boolean value;

    public BooleanNode(Boolean value, Node priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getHashString() {
        return getPriorityHash() + "boolean:" + value;
    }

    @Override
    public BooleanNode updatePriority(Node priority) {
        return new BooleanNode(value, priority);
    }

    @Override
    protected LeafType getLeafType() {
        return LeafType.Boolean;
    }

    @Override
    protected int compareLeafValues(BooleanNode other) {
        return Boolean.compare(value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BooleanNode && value.equals(((BooleanNode) other).value)
                && priority.equals(((BooleanNode) other).priority);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + priority.hashCode();
    }
}
