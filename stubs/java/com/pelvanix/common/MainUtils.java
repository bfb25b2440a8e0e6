package com.pelvanix.common;

/**
 * Stand-in for the maker's common library: the start-up hook the Spring mains call. Nothing here
 * needs setting up.
 */
public class MainUtils {

    public static void init() {
    }
}
