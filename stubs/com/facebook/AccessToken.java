package com.facebook;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the user it was given to, the permissions that
 * user granted, and when it expires. The current token is the one the last login gave.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String userId, Set<String> permissions, Date expires) {
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
