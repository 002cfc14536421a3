package com.elranex.common.id;

import java.util.UUID;

/**
 * Generates unique identifiers.
 */
public class UUIDGenerator {

    private UUIDGenerator() {
    }

    /**
     * @return a new random UUID in its 36-character text form.
     */
    public static String getUUIDAsString() {
        return UUID.randomUUID().toString();
    }
}
