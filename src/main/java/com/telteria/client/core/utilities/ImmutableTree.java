/*
 * Stores values at paths in a tree of string-keyed children. set and setTree copy only the nodes
 * along the changed path and share every untouched subtree with the old tree. Lookups walk the
 * path key by key. findRootMostMatchingPath walks the same way but stops at the first value,
 * nearest the root, that the predicate accepts.
 */
package com.telteria.client.core.utilities;

import com.telteria.client.core.Path;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A tree of values along paths; every change gives a new tree and leaves this one as it was.
 */
public class ImmutableTree<T> {

    private final T value;
    /**
     * Never changed after construction: setTree copies it before adding a child, so older trees
     * that share it stay as they were.
     */
    private final Map<String, ImmutableTree<T>> children;

    public ImmutableTree(T value) {
        this(value, Collections.<String, ImmutableTree<T>>emptyMap());
    }

    private ImmutableTree(T value, Map<String, ImmutableTree<T>> children) {
        this.value = value;
        this.children = children;
    }

    public T getValue() {
        return value;
    }

    /**
     * Returns null both when the path leads nowhere and when the node there holds no value.
     */
    public T get(Path path) {
        ImmutableTree<T> subtree = subtree(path);
        return subtree == null ? null : subtree.value;
    }

    private ImmutableTree<T> subtree(Path path) {
        ImmutableTree<T> tree = this;
        for (String key : path.keys()) {
            tree = tree.children.get(key);
            if (tree == null) {
                return null;
            }
        }
        return tree;
    }

    public ImmutableTree<T> set(Path path, T newValue) {
        if (path.isEmpty()) {
            return new ImmutableTree<T>(newValue, children);
        }
        ImmutableTree<T> child = children.get(path.getFront());
        // Builds the new child by recursing on the rest of the path, starting from an empty tree
        // when no child exists, then hangs it back under the first key. For example, set(/a/b, v)
        // on an empty tree makes /a with a null value and /a/b holding v.
        return setTree(new Path(path.getFront()),
                (child == null ? new ImmutableTree<T>(null) : child).set(path.popFront(), newValue));
    }

    public ImmutableTree<T> setTree(Path path, ImmutableTree<T> newTree) {
        if (path.isEmpty()) {
            return newTree;
        }
        String front = path.getFront();
        ImmutableTree<T> child = children.get(front);
        Map<String, ImmutableTree<T>> updated = new HashMap<String, ImmutableTree<T>>(children);
        updated.put(front, (child == null ? new ImmutableTree<T>(null) : child).setTree(path.popFront(), newTree));
        return new ImmutableTree<T>(value, updated);
    }

    /**
     * The shortest path from the root towards the given one whose value matches, or null.
     */
    public Path findRootMostMatchingPath(Path path, Predicate<? super T> predicate) {
        ImmutableTree<T> tree = this;
        StringBuilder found = new StringBuilder();
        for (int i = 0; ; i++) {
            // Null values are skipped, so the predicate never sees null; the root is tested before
            // any key is followed.
            if (tree.value != null && predicate.evaluate(tree.value)) {
                return new Path(found.toString());
            }
            if (i == path.keys().size()) {
                return null;
            }
            String key = path.keys().get(i);
            tree = tree.children.get(key);
            if (tree == null) {
                return null;
            }
            found.append('/').append(key);
        }
    }
}
