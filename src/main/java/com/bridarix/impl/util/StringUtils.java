package com.bridarix.impl.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null, empty and whitespace-only text.
     */
    public static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }
}
