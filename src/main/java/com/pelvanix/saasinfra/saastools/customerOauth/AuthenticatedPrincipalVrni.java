package com.pelvanix.saasinfra.saastools.customerOauth;

/**
 * Holds only the name of an authenticated principal.
 */
public interface AuthenticatedPrincipalVrni {

    /**
     * Returns the name of the authenticated <code>Principal</code>.
     *
     * @return the name of the authenticated <code>Principal</code>
     */
    String getName();
}
