/*
 * Implements the persistent cache as a singleton that stores nothing: every save, remove and
 * update call returns without effect. Reading user writes gives an empty list, and reading the
 * server cache gives an empty node with both CacheNode flags false.
 */
package com.telteria.client.core;

import com.telteria.client.core.view.CacheNode;
import com.telteria.client.core.view.QueryParams;
import com.telteria.client.snapshot.EmptyNode;
import com.telteria.client.snapshot.IndexedNode;
import com.telteria.client.snapshot.Node;

import java.util.Collections;
import java.util.List;

/**
 * A persistent cache that actually does not store anything.
 */
public enum NoopPersistentCache implements PersistentCache {
    INSTANCE;

    @Override
    public void saveUserOverwrite(Path path, Node node, long writeId) {

    }

    @Override
    public void saveUserMerge(Path path, CompoundWrite children, long writeId) {

    }

    @Override
    public void removeUserWrite(long writeId) {

    }

    @Override
    public List getUserWrites() {
        // This is an immutable empty list, because no write is ever kept.
        return Collections.emptyList();
    }

    @Override
    public CacheNode serverCache(Path path, QueryParams queryParams) {
        // The empty node is built with the query's own index, so it has the ordering that query
        // asks for.
        return new CacheNode(IndexedNode.from(EmptyNode.Empty(), queryParams.getIndex()), false, false);
    }

    @Override
    public void updateServerCache(Path path, Node node, QueryParams queryParams) {

    }

    @Override
    public void updateServerCache(Path path, CompoundWrite children) {

    }

    @Override
    public void setServerCacheComplete(Path path, QueryParams queryParams) {

    }

}
