package com.pelvanix.saasinfra.saascontroller.config;

/**
 * Stand-in for the controller's application properties: test mode is the system property
 * test.mode.
 */
public class ApplicationProperties {

    public static boolean isTestMode() {
        return Boolean.getBoolean("test.mode");
    }
}
