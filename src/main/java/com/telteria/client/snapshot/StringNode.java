/*
 * Leaf node for a string. Its hash string is the priority part, then string: and the text.
 * Equality and hashCode need both text and priority. Ordering is String.compareTo, which compares
 * UTF-16 code units, so upper-case ASCII letters sort before lower-case ones.
 */
package com.telteria.client.snapshot;

public class StringNode extends LeafNode<StringNode> {

    private final String value;

    public StringNode(String value, Node priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getHashString() {
        return getPriorityHash() + "string:" + value;
    }

    @Override
    public StringNode updatePriority(Node priority) {
        return new StringNode(value, priority);
    }

    @Override
    protected LeafType getLeafType() {
        return LeafType.String;
    }

    @Override
    protected int compareLeafValues(StringNode other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringNode && value.equals(((StringNode) other).value)
                && priority.equals(((StringNode) other).priority);
    }

    @Override
    public int hashCode() {
        return value.hashCode() + priority.hashCode();
    }
}
