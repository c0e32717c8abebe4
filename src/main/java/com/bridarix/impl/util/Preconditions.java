package com.bridarix.impl.util;

/**
 * Argument checks.
 */
public class Preconditions {

    /**
     * Throws IllegalArgumentException, its message formatted with String.format, when the
     * condition is false.
     */
    public static void checkArgument(boolean condition, String message, Object... args) {
        if (!condition)
            throw new IllegalArgumentException(String.format(message, args));
    }
}
