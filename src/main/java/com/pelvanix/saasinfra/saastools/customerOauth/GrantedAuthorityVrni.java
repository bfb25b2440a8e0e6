/*
 * Serializable holder of one authority name, read through getAuthority.
 */
package com.pelvanix.saasinfra.saastools.customerOauth;

import java.io.Serializable;

public interface GrantedAuthorityVrni extends Serializable {
    String getAuthority();
}
