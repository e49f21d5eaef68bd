package com.telteria.client.core;

import com.telteria.client.snapshot.Node;

/**
 * A write of this client's that the server has not yet acknowledged: an overwrite or a merge.
 */
public class UserWriteRecord {

    /**
     * The id given when the write was saved, and the one removeUserWrite takes.
     */
    public final long writeId;
    public final Path path;
    /**
     * Read overwrite and merge by checking which is non-null.
     */
    public final Node overwrite;
    public final CompoundWrite merge;

    public UserWriteRecord(long writeId, Path path, Node overwrite, CompoundWrite merge) {
        this.writeId = writeId;
        this.path = path;
        this.overwrite = overwrite;
        this.merge = merge;
    }
}
