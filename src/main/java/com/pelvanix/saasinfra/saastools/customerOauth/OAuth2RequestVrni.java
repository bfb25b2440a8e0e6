/*
 * Holds the fields of an OAuth2 request, set once by the constructor and read back through
 * getters, with nothing checked or derived. Because it is Serializable, it serializes only when
 * every map, set and authority it holds is itself serializable.
 */
package com.pelvanix.saasinfra.saastools.customerOauth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored OAuth2 request of an authentication, in local types.
 */
public class OAuth2RequestVrni implements Serializable {

    private final Map<String, String> requestParameters;
    private final String clientId;
    private final List<GrantedAuthorityVrni> authorities;
    private final boolean approved;
    private final Set<String> scope;
    private final Set<String> resourceIds;
    private final String redirectUri;
    private final Set<String> responseTypes;
    /**
     * Values are typed Serializable so that extensions travel with the request when it is
     * serialized.
     */
    private final Map<String, Serializable> extensions;

    public OAuth2RequestVrni(Map<String, String> requestParameters, String clientId,
                             Collection<? extends GrantedAuthorityVrni> authorities, boolean approved, Set<String> scope,
                             Set<String> resourceIds, String redirectUri, Set<String> responseTypes,
                             Map<String, Serializable> extensions) {
        this.requestParameters = requestParameters;
        this.clientId = clientId;
        // Only the authorities are copied into a new list, so later changes to the caller's
        // collection do not show here, and a null collection throws NullPointerException. The
        // other collections are kept by reference and may be null.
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

    /**
     * Returns the internal list itself, so a caller that changes it changes this request.
     */
    public Collection<GrantedAuthorityVrni> getAuthorities() {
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
