package com.pelvanix.saasinfra.saascontroller.constants;

/**
 * Stand-in for the controller's constants: the two tables of the settings store.
 */
public class SaaSControllerConstants {

    public enum TABLE_TYPE {
        LOCAL, GLOBAL
    }
}
