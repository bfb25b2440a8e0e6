package com.pelvanix.saasinfra.saastools.customerOauth;

import java.io.Serializable;
import java.util.Collection;

/**
 * The user's account as carried inside serialized authentication objects, in local types.
 */
public interface UserDetailsVrni extends Serializable {

    Collection<? extends GrantedAuthorityVrni> getAuthorities();

    /**
     * UsernamePasswordAuthenticationTokenVrni.getName reports this when its principal is one of
     * these.
     */
    String getUsername();

    boolean isAccountNonExpired();

    boolean isAccountNonLocked();

    boolean isCredentialsNonExpired();

    boolean isEnabled();
}
