package com.telteria.client.core;

import com.telteria.client.core.view.CacheNode;
import com.telteria.client.core.view.QueryParams;
import com.telteria.client.snapshot.Node;

import java.util.List;

/**
 * Keeps the client's unacknowledged writes and the server data it has seen.
 */
public interface PersistentCache {

    /**
     * Stored under writeId; removeUserWrite takes the same id to drop it.
     */
    void saveUserOverwrite(Path path, Node node, long writeId);

    void saveUserMerge(Path path, CompoundWrite children, long writeId);

    /**
     * Drops the write saved under this id, once the server no longer needs it kept.
     */
    void removeUserWrite(long writeId);

    /**
     * The writes not yet acknowledged, as UserWriteRecords in the order they were made.
     */
    List getUserWrites();

    /**
     * isFullyInitialized on the result tells whether the node is all the data at path.
     */
    CacheNode serverCache(Path path, QueryParams queryParams);

    void updateServerCache(Path path, Node node, QueryParams queryParams);

    void updateServerCache(Path path, CompoundWrite children);

    void setServerCacheComplete(Path path, QueryParams queryParams);
}
