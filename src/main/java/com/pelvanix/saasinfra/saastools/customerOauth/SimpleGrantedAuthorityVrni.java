package com.pelvanix.saasinfra.saastools.customerOauth;

/**
 * An authority held as its plain string, the local counterpart of Spring's SimpleGrantedAuthority.
 */
public class SimpleGrantedAuthorityVrni implements GrantedAuthorityVrni {

    private final String role;

    public SimpleGrantedAuthorityVrni(String role) {
        this.role = role;
    }

    @Override
    public String getAuthority() {
        return role;
    }

    /**
     * Prints the bare role, so a list of them reads as [ROLE_ADMIN] in toString output.
     */
    @Override
    public String toString() {
        return role;
    }
}
