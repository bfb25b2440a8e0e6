/*
 * Carries a principal, credentials and authorities for an authentication that starts out
 * authenticated. The flag is the only state that can change afterwards, through setAuthenticated.
 * getName prefers the account's username and otherwise falls back to the principal's string form.
 */
package com.pelvanix.saasinfra.saastools.customerOauth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A username and password authentication in local types, the counterpart of Spring's
 * UsernamePasswordAuthenticationToken. Made with its authorities, it is authenticated.
 */
public class UsernamePasswordAuthenticationTokenVrni implements AuthenticationVrni {

    private final Object principal;
    private final Object credentials;
    private final List<GrantedAuthorityVrni> authorities;
    private boolean authenticated;

    public UsernamePasswordAuthenticationTokenVrni(Object principal, Object credentials,
                                                   Collection<? extends GrantedAuthorityVrni> authorities) {
        this.principal = principal;
        this.credentials = credentials;
        // Copied, so the caller's collection can change later without affecting this token; a null
        // collection throws NullPointerException.
        this.authorities = new ArrayList<>(authorities);
        this.authenticated = true;
    }

    @Override
    public Collection<GrantedAuthorityVrni> getAuthorities() {
        return authorities;
    }

    @Override
    public Object getCredentials() {
        return credentials;
    }

    /**
     * No details are kept, so this is always null.
     */
    @Override
    public Object getDetails() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void setAuthenticated(boolean isAuthenticated) {
        this.authenticated = isAuthenticated;
    }

    @Override
    public String getName() {
        // For example, a UserVrni principal named alice gives alice, a String principal bob gives
        // bob, and a null principal gives the text null through String.valueOf.
        return principal instanceof UserDetailsVrni ? ((UserDetailsVrni) principal).getUsername() : String.valueOf(principal);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [Principal=" + principal + ", Authenticated=" + authenticated
                + ", Granted Authorities=" + authorities + "]";
    }
}
