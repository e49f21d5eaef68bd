package com.telteria.client.snapshot;

import com.telteria.client.core.Path;

/**
 * An immutable piece of the data tree: a leaf value or a node with named children.
 */
public interface Node {

    /**
     * The plain value: a map for children (a list when the keys are 0..n-1), else the leaf value;
     * null when empty.
     */
    Object getValue();

    /**
     * Equal data gives equal strings; children add in key order.
     */
    String getHashString();

    /**
     * EmptyNode when there is none.
     */
    Node getPriority();

    Node updatePriority(Node priority);

    boolean isLeafNode();

    boolean isEmpty();

    /**
     * A missing child comes back as EmptyNode, not null.
     */
    Node getImmediateChild(String key);

    /**
     * An empty child removes the key.
     */
    Node updateImmediateChild(String key, Node child);

    Node getChild(Path path);

    Node updateChild(Path path, Node node);

}
