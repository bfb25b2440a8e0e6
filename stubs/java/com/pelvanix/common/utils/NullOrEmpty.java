package com.pelvanix.common.utils;

import java.util.Map;

/**
 * Stand-in for the maker's common library: null-or-empty checks as the tools call them.
 */
public class NullOrEmpty {

    public static boolean isTrue(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isTrue(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isTrue(String value, boolean trim) {
        return value == null || (trim ? value.trim() : value).isEmpty();
    }

    /**
     * True when the array holds at least one element.
     */
    public static boolean isFalse(String[] values) {
        return values != null && values.length > 0;
    }
}
