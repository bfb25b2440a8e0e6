/*
 * Keeps a user account's name, password, four status flags and authorities exactly as the
 * constructor receives them. It reports all but the password through the account interface.
 * Nothing is validated, so null or empty names pass through.
 */
package com.pelvanix.saasinfra.saastools.customerOauth;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A user account in local types, the counterpart of Spring's User. The password is kept only as
 * given; it is never read back.
 */
public class UserVrni implements UserDetailsVrni {

    private final String username;
    /**
     * Stored and serialized with the object, but no method returns it and toString leaves it out.
     */
    private final String password;
    private final boolean enabled;
    private final boolean accountNonExpired;
    private final boolean credentialsNonExpired;
    private final boolean accountNonLocked;
    private final List<GrantedAuthorityVrni> authorities;

    public UserVrni(String username, String password, boolean enabled, boolean accountNonExpired,
                    boolean credentialsNonExpired, boolean accountNonLocked,
                    Collection<? extends GrantedAuthorityVrni> authorities) {
        this.username = username;
        this.password = password;
        this.enabled = enabled;
        this.accountNonExpired = accountNonExpired;
        this.credentialsNonExpired = credentialsNonExpired;
        this.accountNonLocked = accountNonLocked;
        // Copies the authorities, so later changes to the caller's collection do not reach this
        // user; a null collection throws NullPointerException.
        this.authorities = new ArrayList<>(authorities);
    }

    @Override
    public Collection<GrantedAuthorityVrni> getAuthorities() {
        // Hands out the internal list, so changes a caller makes to it change this user.
        return authorities;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return accountNonExpired;
    }

    @Override
    public boolean isAccountNonLocked() {
        return accountNonLocked;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return credentialsNonExpired;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Each authority prints through its own toString, and a SimpleGrantedAuthorityVrni prints
        // just its role, giving for example [ROLE_ADMIN].
        return "UserVrni [Username=" + username + ", Enabled=" + enabled + ", AccountNonExpired=" + accountNonExpired
                + ", CredentialsNonExpired=" + credentialsNonExpired + ", AccountNonLocked=" + accountNonLocked
                + ", Granted Authorities=" + authorities + "]";
    }
}
