/*
 * Connects the Cocos2d game to Facebook and Twitter for sharing, login, profile lookup and score
 * lists. Each public action posts its work to the main-thread Handler, checks the current Facebook
 * access token, then either starts a login or shows a dialog or sends a Graph request. Results and
 * coin rewards go back to native code through JNIHelper on the GL thread. When an action needs a
 * login first, fbLoginRequest records which action it was, and the login callback replays it on
 * success. onActivityResult must pass every result to callbackManager, or the Facebook login and
 * share callbacks never fire.
 */
package org.cocos2dx.cpp;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.randomlogicgames.botjump.R;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity that wires up Facebook and Twitter sharing, login and scores
 * for the Cocos2d game.
 */
public abstract class SocialImplActivity extends Cocos2dxActivity {
    /**
     * Links the composer launch in shareOnTwitter to its result check in onActivityResult.
     */
    private static final int TWEET_COMPOSER_REQUEST_CODE = 100;
    public static String ICON_URL = "https://assets.example/promo.png";
    public static String APP_DESCRIPTION = "Click or tap here to download and play!";
    /**
     * These three codes are stored in fbLoginRequest to mark which action resumes after login; 0
     * means none is pending.
     */
    public static int FACEBOOK_REQUEST_SHARE = 1;
    public static int FACEBOOK_REQUEST_ME = 2;
    public static int FACEBOOK_REQUEST_SHARE_SCORE = 3;

    /**
     * True only between onResume and onPause.
     */
    protected boolean isResumed = false;

    ShareDialog shareDialog;

    /**
     * The activity is constructed on the main thread, so every Runnable posted here runs there,
     * including the login and dialog calls and the writes to fbLoginRequest.
     */
    public Handler mHandler = new Handler();

    /**
     * Created in onCreate, shared by the login and share callbacks, and fed by onActivityResult.
     */
    private CallbackManager callbackManager;

    /**
     * Reset to 0 only after a successful login; cancel and error leave it set, so a later
     * successful login still replays the action.
     */
    private int fbLoginRequest = 0;
    /**
     * Kept in a field so the login callback can re-share the same score.
     */
    private int lastShareScore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Example: shareScoreOnFacebook(120) with no token sets this to 3 and
                        // stores 120; after login this branch calls shareScoreOnFacebook(120)
                        // again, which now finds a valid token.
                        if (fbLoginRequest == FACEBOOK_REQUEST_SHARE) {
                            shareOnFacebook();
                        }
                        if (fbLoginRequest == FACEBOOK_REQUEST_SHARE_SCORE) {
                            shareScoreOnFacebook(lastShareScore);
                        }
                        if (fbLoginRequest == FACEBOOK_REQUEST_ME) {
                            requestMe(true);
                        }
                        // Every successful login rewards coins, even with no pending action. The
                        // reward waits 1.5 s and then moves to the GL thread, where native game
                        // code must be called.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JNIHelper.onGiveCoins("connectFB", 0);
                                    }
                                });
                            }
                        }, 1500L);
                        // The replayed actions only post Runnables, so this reset happens before
                        // they run; they set the field again only if the token is still missing.
                        fbLoginRequest = 0;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("FB", exception.getMessage());
                    }
                });

        shareDialog = new ShareDialog(this);
        // Only a successful share grants the "shareFB" reward; cancel and error give nothing.
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JNIHelper.onGiveCoins("shareFB", 0);
                                    }
                                });
                            }
                        }, 1500L);
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;
    }

    @Override
    public void onPause() {
        isResumed = false;

        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Without this forwarding the Facebook SDK never gets the login or share result.
        callbackManager.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == TWEET_COMPOSER_REQUEST_CODE) {
            boolean tweetSuccess = false;
            // Without the Twitter app the composer falls back to a web flow that always reports cancel.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED && !CommonUtils.isPackageExisted(getContext(), "com.twitter.android")) {
                tweetSuccess = true;
            }

            if (tweetSuccess) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JNIHelper.onGiveCoins("tweet", 0);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * requestMe(true) fetches the profile when the token already has the needed permissions;
     * otherwise it starts the login that is missing.
     */
    public void loginToFacebook() {

        requestMe(true);
    }

    public void shareOnFacebook() {
        // After a 300 ms delay a missing or expired token starts a read login with public_profile
        // and marks the share as pending. The login callback then calls this method again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    fbLoginRequest = FACEBOOK_REQUEST_SHARE;
                    LoginManager.getInstance().logInWithReadPermissions(SocialImplActivity.this, Collections.singletonList("public_profile"));
                }
                else {
                    // If the dialog cannot show link content, nothing happens and no callback
                    // fires.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        // The two literals always compare equal, so the gplay link resource is the
                        // one used.
                        int link_id = "gplay".equals("gplay") ? R.string.share_link_gplay : R.string.share_link_amazon;
                        String link = getString(link_id);

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle("I'm addicted to this game Bot Jump - Come play!")
                                .setContentDescription(APP_DESCRIPTION)
                                .setContentUrl(Uri.parse(link))
                                .setImageUrl(Uri.parse(ICON_URL)).build();

                        shareDialog.show(linkContent);
                    }
                }
            }
        }, 300);
    }

    public void shareScoreOnFacebook(int score) {
        // Stored before posting so a login triggered below can replay the share with the same
        // value.
        lastShareScore = score;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    fbLoginRequest = FACEBOOK_REQUEST_SHARE_SCORE;
                    LoginManager.getInstance().logInWithReadPermissions(SocialImplActivity.this, Collections.singletonList("public_profile"));
                }
                else {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        int link_id = "gplay".equals("gplay") ? R.string.share_link_gplay : R.string.share_link_amazon;
                        String link = getString(link_id);

                        String text = "I just scored " + lastShareScore + ". Can you beat my score on Bot Jump?";

                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(text)
                                .setContentDescription(APP_DESCRIPTION)
                                .setContentUrl(Uri.parse(link))
                                .setImageUrl(Uri.parse(ICON_URL)).build();

                        shareDialog.show(linkContent);
                    }
                }
            }
        }, 300);
    }

    /**
     * Needs no access token; the invite shows only if AppInviteDialog.canShow() is true, and
     * otherwise nothing happens.
     */
    public void inviteFriendOnFB() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                            .setPreviewImageUrl(ICON_URL)
                            .build();

                    new AppInviteDialog(SocialImplActivity.this).show(content);
                }
            }
        }, 300);
    }

    public void fbLogout() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Logs out only when a valid token exists; with no token or an expired one this
                // does nothing.
                if (!(accessToken == null || accessToken.isExpired())) {
                    LoginManager.getInstance().logOut();
                }
            }
        });
    }

    /**
     * Returns a per-install identifier created on the first call and stored under "UUID" in the
     * default shared preferences. Later calls read the stored value back.
     */
    public String getUUID() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String uuid;
        if (prefs.contains("UUID")) {
            uuid = prefs.getString("UUID", null);
        } else {
            // A random UUID string of 36 characters loses its four hyphens, leaving 32 hex
            // characters.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            // apply() writes in the background, but the in-memory preferences update at once, so a
            // call right after this returns the same value.
            prefs.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }

    public void shareOnTwitter() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Resources resources = getResources();
                    int icon_id = R.drawable.icon_twitter;

                    // Builds an android.resource URI of the form package/type/entry for the
                    // bundled icon, so the composer can load it as an image.
                    Uri imageUri = new Uri.Builder()
                            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                            .authority(resources.getResourcePackageName(icon_id))
                            .appendPath(resources.getResourceTypeName(icon_id))
                            .appendPath(resources.getResourceEntryName(icon_id))
                            .build();

                    int link_id = "gplay".equals("gplay") ? R.string.share_link_gplay : R.string.share_link_amazon;
                    // A MalformedURLException here is swallowed by the empty catch, and no
                    // composer starts.
                    URL url = new URL(getString(link_id));
                    Intent intent = new TweetComposer.Builder(SocialImplActivity.this)
                            .text("I'm addicted to this game Bot Jump - Come play!")
                            .image(imageUri)
                            .url(url)
                            .createIntent();

                    // The result arrives in onActivityResult with request code 100, where the
                    // tweet reward is decided.
                    startActivityForResult(intent, TWEET_COMPOSER_REQUEST_CODE);
                } catch (MalformedURLException e) {
                }
            }
        }, 300);
    }

    /**
     * Fetches id and name only when a valid token holds both user_friends and publish_actions.
     * Otherwise, when loginUi is true, it starts whichever login is missing and relies on the
     * login callback to call it again.
     */
    public void requestMe(boolean loginUi) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (!(accessToken == null || accessToken.isExpired()) && accessToken.getPermissions().contains("user_friends") &&
                        accessToken.getPermissions().contains("publish_actions")) {
                    GraphRequest request = GraphRequest.newMeRequest(
                            accessToken,
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // A Graph error or a null response drops the result silently.
                                    if (response != null && response.getError() == null) {
                                        JSONObject jsonObject = response.getJSONObject();
                                        if (jsonObject != null) {
                                            try {
                                                // getString throws JSONException if "id" or "name"
                                                // is absent; the catch below then skips both the
                                                // native callback and the score fetch.
                                                final String fbId = jsonObject.getString("id");
                                                final String name = jsonObject.getString("name");
                                                runOnGLThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        JNIHelper.onResponseUserInfo(fbId, name);
                                                    }
                                                });
                                                // A successful profile lookup always chains into the
                                                // friends-score fetch.
                                                getFBScores();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
                else {
                    if (loginUi) {
                        // Example chain: the first pass with no token asks for public_profile and
                        // user_friends. The replay finds publish_actions missing and asks for it.
                        // The next replay has both permissions and fetches the profile.
                        fbLoginRequest = FACEBOOK_REQUEST_ME;
                        if (accessToken == null || accessToken.isExpired()) {
                            LoginManager.getInstance().logInWithReadPermissions(GameActivity.getInstance(), Arrays.asList("public_profile", "user_friends"));
                        }
                        else if (!accessToken.getPermissions().contains("publish_actions")) {
                            LoginManager.getInstance().logInWithPublishPermissions(GameActivity.getInstance(), Collections.singletonList("publish_actions"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests the app's score list and turns each entry into an object with id, name and score
     * only. The list goes to native code as one JSON array string.
     */
    public void getFBScores() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null && !accessToken.isExpired()) {
                    GraphRequest request = GraphRequest.newGraphPathRequest(
                            accessToken,
                            "/YOUR_FACEBOOK_APP_ID/scores",
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    if (response != null && response.getError() == null) {
                                        final JSONArray newArray = new JSONArray();
                                        try {
                                            // Any missing "data", "user" or field throws inside
                                            // this try, so the whole list is dropped and native
                                            // code gets nothing.
                                            JSONArray array = response.getJSONObject().getJSONArray("data");
                                            int count = array.length();
                                            for (int i = 0; i < count; i++) {
                                                JSONObject jsonObject = array.getJSONObject(i);
                                                String name = jsonObject.getJSONObject("user").getString("name");
                                                String id = jsonObject.getJSONObject("user").getString("id");
                                                // An entry without "score" is reported with 0
                                                // instead of being skipped.
                                                int score = 0;
                                                if (jsonObject.has("score")) {
                                                    score = jsonObject.getInt("score");
                                                }
                                                JSONObject newObj = new JSONObject();
                                                newObj.put("id", id);
                                                newObj.put("name", name);
                                                newObj.put("score", score);
                                                newArray.put(newObj);
                                            }
                                            // newArray is final and complete before this runs, so
                                            // the GL thread reads a finished list.
                                            runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    JNIHelper.onResponseFBFriendsScore(newArray.toString());
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    request.executeAsync();
                }
            }
        });
    }

    /**
     * Posts the score as a string to /me/scores and refreshes the friends list on success. With no
     * valid token it does nothing and reports nothing.
     */
    public void updateScore(final int score) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null && !accessToken.isExpired()) {
                    Bundle params = new Bundle();
                    params.putString("score", String.valueOf(score));
                    new GraphRequest(
                            accessToken,
                            "/me/scores",
                            params,
                            HttpMethod.POST,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    // Only a response without an error triggers the refresh;
                                    // failures are ignored.
                                    if (response != null && response.getError() == null) {
                                        Log.v("updateScore", response.toString());
                                        getFBScores();
                                    }
                                }
                            }).executeAsync();
                }
            }
        });
    }
}
