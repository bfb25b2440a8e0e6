package com.pelvanix.saasinfra.saastools.customerOauth;

import java.io.Serializable;
import java.security.Principal;
import java.util.Collection;

/**
 * Mirrors the shape of a Spring Security authentication in local types, so serialized objects rely
 * on these local classes instead of the Spring ones.
 */
public interface AuthenticationVrni extends Principal, Serializable {

    /**
     * Authorities are returned as the local GrantedAuthorityVrni type.
     */
    Collection<? extends GrantedAuthorityVrni> getAuthorities();

    /**
     * The credentials that prove the principal is correct. This is usually a password.
     *
     * @return the credentials that prove the identity of the <code>Principal</code>
     */
    Object getCredentials();

    /**
     * Stores additional details about the authentication request.
     *
     * @return additional details about the authentication request, or <code>null</code>
     * if not used
     */
    Object getDetails();

    /**
     * The identity of the principal being authenticated. This is usually a username.
     *
     * @return the <code>Principal</code> being authenticated
     */
    Object getPrincipal();

    /**
     * @return true if the token has been authenticated
     */
    boolean isAuthenticated();

    /**
     * See {@link #isAuthenticated()}.
     *
     * @param isAuthenticated <code>true</code> if the token should be trusted or
     *                        <code>false</code> if the token should not be trusted
     * @throws IllegalArgumentException if the implementation rejects the given value
     */
    void setAuthenticated(boolean isAuthenticated) throws IllegalArgumentException;
}
