package com.telteria.client;

import com.telteria.client.core.Path;

import java.util.Map;

/**
 * Writes that the server carries out at a location when this client's connection ends.
 */
public class OnDisconnect {

    private final Repo repo;
    private final Path path;

    OnDisconnect(Repo repo, Path path) {
        this.repo = repo;
        this.path = path;
    }

    /**
     * Sends a put of null at this path. It is kept in the repo and sent again on every connect.
     */
    public void removeValue() {
        repo.onDisconnect(path, "put", null);
    }

    public void updateChildren(Map<String, Object> children) {
        repo.onDisconnect(path, "merge", children);
    }
}
