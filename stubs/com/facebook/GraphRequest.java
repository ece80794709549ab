/*
 * Answers from two in-memory maps instead of calling the Graph API over the network as the SDK
 * does. Logins fill names, posts to /me/scores fill scores, and reads of /me and /{id}/scores are
 * built from them.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. The Graph API can't be reached from here, so
 * requests are answered from one in-memory graph, which holds what earlier requests wrote.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /**
     * The name of each user who has logged in, in login order.
     */
    public static final Map<String, String> names = new LinkedHashMap<>();
    /**
     * The score each user posted.
     */
    private static final Map<String, Integer> scores = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers later, on the main looper.
     */
    public void executeAsync() {
        // The SDK's executeAsync returns the running task; this one returns nothing.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    private GraphResponse execute() {
        String userId = accessToken.getUserId();
        try {
            if (httpMethod == HttpMethod.GET && graphPath.equals("/me") && names.containsKey(userId)) {
                JSONObject me = new JSONObject().put("id", userId).put("name", names.get(userId));
                String fields = parameters.getString("fields");
                return new GraphResponse(fields == null ? me : new JSONObject(me, fields.split(",")), null);
            }
            if (httpMethod == HttpMethod.POST && graphPath.equals("/me/scores")) {
                scores.put(userId, Integer.parseInt(parameters.getString("score")));
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            if (httpMethod == HttpMethod.GET && graphPath.matches("/[^/]+/scores")) {
                List<String> users = new ArrayList<>(names.keySet());
                users.sort(Comparator.comparing((String id) -> scores.getOrDefault(id, Integer.MIN_VALUE)).reversed());
                JSONArray data = new JSONArray();
                for (String id : users) {
                    JSONObject entry = new JSONObject().put("user", new JSONObject().put("id", id).put("name", names.get(id)));
                    data.put(scores.containsKey(id) ? entry.put("score", scores.get(id)) : entry);
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookException("Unknown path: " + httpMethod + " " + graphPath));
    }
}
