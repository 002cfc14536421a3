package com.elranex.common.utils;

/**
 * Boxes int values, sharing the cached instances of Integer.valueOf.
 */
public class IntegerFactory {

    private IntegerFactory() {
    }

    public static Integer create(int i) {
        return Integer.valueOf(i);
    }
}
