package org.springframework.security.oauth2.provider;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * Stand-in for spring-security-oauth2's OAuth2 authentication, which no registry here serves: a
 * stored request together with the user's authentication, whose principal it reports.
 */
public class OAuth2Authentication extends AbstractAuthenticationToken {

    private final OAuth2Request storedRequest;
    private final Authentication userAuthentication;

    public OAuth2Authentication(OAuth2Request storedRequest, Authentication userAuthentication) {
        // A null userAuthentication throws here; the library falls back to the request's
        // authorities.
        super(userAuthentication.getAuthorities());
        this.storedRequest = storedRequest;
        this.userAuthentication = userAuthentication;
    }

    public OAuth2Request getOAuth2Request() {
        return storedRequest;
    }

    public Authentication getUserAuthentication() {
        return userAuthentication;
    }

    @Override
    public Object getPrincipal() {
        return userAuthentication.getPrincipal();
    }

    @Override
    public Object getCredentials() {
        return "";
    }
}
