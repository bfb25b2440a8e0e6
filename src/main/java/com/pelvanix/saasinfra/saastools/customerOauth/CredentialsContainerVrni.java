package com.pelvanix.saasinfra.saastools.customerOauth;

/**
 * Implemented by objects holding credentials information (a password, for example)
 * that can be erased.
 */
public interface CredentialsContainerVrni {

    /**
     * Remove any credentials information in this object.
     */
    void eraseCredentials();
}
