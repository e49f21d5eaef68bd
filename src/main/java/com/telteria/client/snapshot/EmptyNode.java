package com.telteria.client.snapshot;

import java.util.TreeMap;

/**
 * The node with no value and no children.
 */
public class EmptyNode extends ChildrenNode {

    /**
     * The one instance used wherever a value is absent; updates always copy rather than write its
     * map.
     */
    private static final EmptyNode EMPTY = new EmptyNode();

    private EmptyNode() {
        super(new TreeMap<String, Node>());
    }

    public static EmptyNode Empty() {
        return EMPTY;
    }
}
