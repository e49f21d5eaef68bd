/*
 * Snapshot leaf holding a 64-bit integer plus a priority; it sorts and hashes as a Number leaf,
 * and a priority update returns a new node, leaving this one unchanged.
 */
package com.telteria.client.snapshot;

import com.telteria.client.utilities.Utilities;

public class LongNode extends LeafNode<LongNode> {

    private final long value;

    public LongNode(Long value, Node priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getHashString() {
        String toHash = this.getPriorityHash();
        toHash += "number:";
        // The long is widened to double for this call, so it shares the number hash format.
        toHash += Utilities.doubleToHashString(this.value);
        return toHash;
    }

    @Override
    public LongNode updatePriority(Node priority) {
        return new LongNode(this.value, priority);
    }

    @Override
    protected LeafType getLeafType() {
        return LeafType.Number;
    }

    @Override
    protected int compareLeafValues(LongNode other) {
        return Utilities.compareLongs(this.value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LongNode) {
            LongNode otherLong = (LongNode)other;
            return (this.value == otherLong.value && this.priority.equals(otherLong.priority));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, then adds the priority
        // hash.
        return ((int)(this.value ^ (this.value >>> 32))) + this.priority.hashCode();
    }

}
