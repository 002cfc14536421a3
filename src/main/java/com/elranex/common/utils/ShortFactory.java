package com.elranex.common.utils;

/**
 * Boxes short values, sharing the cached instances of Short.valueOf.
 */
public class ShortFactory {

    private ShortFactory() {
    }

    public static Short create(short s) {
        return Short.valueOf(s);
    }
}
