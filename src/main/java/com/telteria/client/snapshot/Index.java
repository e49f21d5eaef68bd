package com.telteria.client.snapshot;

/**
 * The order that a query reads children in; the client only reads them by key.
 */
public final class Index {

    /**
     * The constructor is private, so this is the only Index.
     */
    public static final Index KEY = new Index();

    private Index() {
    }
}
