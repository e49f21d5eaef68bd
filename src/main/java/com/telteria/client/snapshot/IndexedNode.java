package com.telteria.client.snapshot;

/**
 * A node together with the index that its children are read in.
 */
public class IndexedNode {

    private final Node node;
    private final Index index;

    private IndexedNode(Node node, Index index) {
        this.node = node;
        this.index = index;
    }

    /**
     * The only way to build one; node and index are stored as given.
     */
    public static IndexedNode from(Node node, Index index) {
        return new IndexedNode(node, index);
    }

    public Node getNode() {
        return node;
    }
}
