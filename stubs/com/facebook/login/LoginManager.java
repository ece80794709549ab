package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Facebook SDK's login manager. The login screen is an activity started for
 * result with the action "com.facebook.LOGIN"; its answer names the user who logged in.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    /**
     * The permissions each user has granted so far.
     */
    private final Map<String, Set<String>> granted = new HashMap<>();
    private Collection<String> asked = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, this::logIn);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void startLogin(Activity activity, Collection<String> permissions) {
        asked = permissions;
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * The user keeps what was granted before and gets what was asked for, each entry as one
     * permission name.
     */
    private LoginResult logIn(Intent data) {
        String userId = data.getStringExtra("id");
        Set<String> permissions = granted.computeIfAbsent(userId, id -> new HashSet<>());
        permissions.addAll(asked);
        GraphRequest.names.put(userId, data.getStringExtra("name"));
        AccessToken.setCurrentAccessToken(new AccessToken(userId, new HashSet<>(permissions),
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60))));
        return new LoginResult();
    }
}
