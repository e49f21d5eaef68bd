/*
 * Hands out one shared Jackson ObjectMapper, which Connection.send uses.
 */
package com.telteria.client.utilities.encoding;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonHelpers {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static ObjectMapper getMapper() {
        return MAPPER;
    }
}
