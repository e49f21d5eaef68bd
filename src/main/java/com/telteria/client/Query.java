/*
 * Holds a repo and a path and turns listener calls into value registrations that are added to or
 * removed from that repo at that path. Each call builds a new registration, and removal still
 * finds the earlier one because registrations compare equal by the listener they wrap.
 */
package com.telteria.client;

import com.telteria.client.core.Path;

/**
 * Reads the data at a location: listeners for every change, or for the value once.
 */
public class Query {

    protected final Repo repo;
    protected final Path path;

    Query(Repo repo, Path path) {
        this.repo = repo;
        this.path = path;
    }

    /**
     * Returns the same listener, so the caller can keep it and pass it to removeEventListener.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.addEventRegistration(path, new ValueEventRegistration(listener, getRef(), false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.addEventRegistration(path, new ValueEventRegistration(listener, getRef(), true));
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.removeEventRegistration(path, new ValueEventRegistration(listener, getRef(), false));
    }

    public Path getPath() {
        return path;
    }

    public Telteria getRef() {
        return new Telteria(repo, path);
    }
}
