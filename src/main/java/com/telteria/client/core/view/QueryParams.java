package com.telteria.client.core.view;

import com.telteria.client.snapshot.Index;

/**
 * What a listener reads of its location; the client's listeners read all of it.
 */
public final class QueryParams {

    /**
     * The constructor is private, so this is the only QueryParams.
     */
    public static final QueryParams DEFAULT_PARAMS = new QueryParams();

    private QueryParams() {
    }

    public Index getIndex() {
        // Always key order, as every listener reads all the data.
        return Index.KEY;
    }

    public boolean loadsAllData() {
        return true;
    }
}
