/*
 * Pairs an OAuth2 request with the user's authentication, both kept as the constructor receives
 * them. getPrincipal and toString read through them, while the two getters just hand them back.
 */
package com.pelvanix.saasinfra.saastools.customerOauth;

import java.io.Serializable;

/**
 * An OAuth2 authentication in local types: the stored request and the user's authentication,
 * whose principal it reports.
 */
public class OAuth2AuthenticationVrni implements Serializable {

    private final OAuth2RequestVrni storedRequest;
    private final AuthenticationVrni userAuthentication;

    public OAuth2AuthenticationVrni(OAuth2RequestVrni storedRequest, AuthenticationVrni userAuthentication) {
        this.storedRequest = storedRequest;
        this.userAuthentication = userAuthentication;
    }

    public OAuth2RequestVrni getOAuth2Request() {
        return storedRequest;
    }

    public AuthenticationVrni getUserAuthentication() {
        return userAuthentication;
    }

    public Object getPrincipal() {
        return userAuthentication.getPrincipal();
    }

    @Override
    public String toString() {
        // Names only the client id from the request and lets the user authentication print through
        // its own toString. A null request throws NullPointerException here.
        return "OAuth2AuthenticationVrni [Client=" + storedRequest.getClientId() + ", User authentication="
                + userAuthentication + "]";
    }
}
