package org.springframework.security.oauth2.provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;

/**
 * Stand-in for spring-security-oauth2's stored OAuth2 request, which no registry here serves:
 * the constructor and getters the backup and restore services call.
 */
public class OAuth2Request implements Serializable {

    private final Map<String, String> requestParameters;
    private final String clientId;
    private final Collection<GrantedAuthority> authorities;
    private final boolean approved;
    private final Set<String> scope;
    private final Set<String> resourceIds;
    private final String redirectUri;
    private final Set<String> responseTypes;
    private final Map<String, Serializable> extensions;

    public OAuth2Request(Map<String, String> requestParameters, String clientId,
                         Collection<? extends GrantedAuthority> authorities, boolean approved, Set<String> scope,
                         Set<String> resourceIds, String redirectUri, Set<String> responseTypes,
                         Map<String, Serializable> extensions) {
        this.requestParameters = requestParameters;
        this.clientId = clientId;
        // A null authorities collection throws NullPointerException in this stub, unlike
        // spring-security-oauth2, which accepts null and keeps an empty set; the stub also copies
        // them into a list, so duplicate authorities are kept here.
        this.authorities = new ArrayList<>(authorities);
        this.approved = approved;
        this.scope = scope;
        this.resourceIds = resourceIds;
        this.redirectUri = redirectUri;
        this.responseTypes = responseTypes;
        this.extensions = extensions;
    }

    public Map<String, String> getRequestParameters() {
        return requestParameters;
    }

    public String getClientId() {
        return clientId;
    }

    public Collection<GrantedAuthority> getAuthorities() {
        return authorities;
    }

    public boolean isApproved() {
        return approved;
    }

    public Set<String> getScope() {
        return scope;
    }

    public Set<String> getResourceIds() {
        return resourceIds;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public Set<String> getResponseTypes() {
        return responseTypes;
    }

    public Map<String, Serializable> getExtensions() {
        return extensions;
    }
}
