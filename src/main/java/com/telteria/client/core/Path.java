package com.telteria.client.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A location in the data tree, as its keys from the root; empty keys are dropped.
 */
public class Path {

    private static final Path EMPTY = new Path("");

    private final List<String> keys;

    /**
     * Leading, trailing and repeated slashes are ignored: "/a//b/" gives keys [a, b], the same as
     * "a/b".
     */
    public Path(String path) {
        List<String> parts = new ArrayList<String>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                parts.add(key);
            }
        }
        keys = Collections.unmodifiableList(parts);
    }

    /**
     * Takes the list as it is; callers pass an unmodifiable list or a subList of one.
     */
    private Path(List<String> keys) {
        this.keys = keys;
    }

    public static Path getEmptyPath() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public String getFront() {
        return keys.isEmpty() ? null : keys.get(0);
    }

    public String getBack() {
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    public Path popFront() {
        // The empty path returns itself.
        return keys.isEmpty() ? this : new Path(keys.subList(1, keys.size()));
    }

    public Path getParent() {
        // The root has no parent and returns null.
        return keys.isEmpty() ? null : new Path(keys.subList(0, keys.size() - 1));
    }

    public Path child(Path child) {
        List<String> joined = new ArrayList<String>(keys);
        joined.addAll(child.keys);
        return new Path(Collections.unmodifiableList(joined));
    }

    /**
     * True when this path is the other or one of its ancestors.
     */
    public boolean contains(Path other) {
        // Compares whole keys, so /a contains /a/b but not /ab, and the empty path contains every
        // path.
        return other.keys.size() >= keys.size() && other.keys.subList(0, keys.size()).equals(keys);
    }

    /**
     * The part of the other path below this one; the other must be this or below it.
     */
    public Path relative(Path other) {
        // E.g. /a relative to /a/b/c gives /b/c. Requires contains(other) to hold.
        return new Path(other.keys.subList(keys.size(), other.keys.size()));
    }

    public List<String> keys() {
        return keys;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Path && keys.equals(((Path) other).keys);
    }

    @Override
    public int hashCode() {
        return keys.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (String key : keys) {
            s.append('/').append(key);
        }
        // The root prints as "/"; any other path prints as "/k1/k2".
        return keys.isEmpty() ? "/" : s.toString();
    }
}
