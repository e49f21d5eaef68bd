package com.telteria.client.core.view;

import com.telteria.client.snapshot.IndexedNode;
import com.telteria.client.snapshot.Node;

/**
 * Cached data at a location, and whether it is the whole of the data there.
 */
public class CacheNode {

    private final IndexedNode indexedNode;
    private final boolean fullyInitialized;
    private final boolean filtered;

    /**
     * fullyInitialized false means node may be only part of the data at the location.
     */
    public CacheNode(IndexedNode node, boolean fullyInitialized, boolean filtered) {
        this.indexedNode = node;
        this.fullyInitialized = fullyInitialized;
        this.filtered = filtered;
    }

    public boolean isFullyInitialized() {
        return fullyInitialized;
    }

    public Node getNode() {
        // The index the node was read in is not passed on.
        return indexedNode.getNode();
    }
}
