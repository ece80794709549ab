/*
 * Drives the game's activity under Robolectric and checks what each social action starts and what
 * reaches the native side. Each test logs out, then builds a fresh GameActivity. Login, share and
 * invite screens are Intents started for result. nextScreen reads them back, and answer replies to
 * them, idling the main looper so that posted Graph replies and callbacks run. What the game sent
 * natively is read back, in order, as log lines under the tag JNIHelper, so assertions compare
 * those strings.
 */
package org.cocos2dx.cpp;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.randomlogicgames.botjump.R;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialImplActivityTest {
    private ActivityController<GameActivity> controller;
    private GameActivity activity;

    @Before
    public void startGame() {
        // Clears AccessToken's current token, so every action starts logged out unless the test
        // logs in.
        LoginManager.getInstance().logOut();
        // setup() runs create, start and resume, so the activity is resumed and getInstance points
        // at it.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsAsTheRunningGameActivity() {
        assertSame(activity, GameActivity.getInstance());
        // The flag follows the lifecycle: true after setup, false once paused.
        assertTrue(activity.isResumed);
        controller.pause();
        assertFalse(activity.isResumed);
    }

    @Test
    public void getUUIDKeepsTheFirstIdForTheInstall() {
        String uuid = activity.getUUID();
        // The id must be 32 lowercase hex characters. A second activity must read back the same
        // value, so the id outlives a single activity.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, Robolectric.buildActivity(GameActivity.class).setup().get().getUUID());
    }

    @Test
    public void loginToFacebookAsksForReadThenPublishThenSendsUserAndScores() {
        activity.loginToFacebook();
        Intent login = nextScreen();
        assertEquals("com.facebook.LOGIN", login.getAction());
        assertEquals(List.of("public_profile", "user_friends"), login.getStringArrayListExtra("permissions"));
        // First a plain cancel, then an answer with an error extra, which the callback manager
        // turns into onError. The error text must be the first FB log line, and neither answer may
        // start another screen or reach the native side.
        answer(login, RESULT_CANCELED, null);
        answer(login, RESULT_CANCELED, new Intent().putExtra("error", "network down"));
        assertEquals("network down", ShadowLog.getLogsForTag("FB").get(0).msg);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(received().isEmpty());

        activity.loginToFacebook();
        // Granting the read permissions leads to a second login that asks only for
        // publish_actions. Answering it as the same user adds to that user's granted set.
        logIn(nextScreen(), "reader");
        Intent publish = nextScreen();
        assertEquals(List.of("publish_actions"), publish.getStringArrayListExtra("permissions"));
        logIn(publish, "reader");
        List<String> received = received();
        // After both logins: a connectFB coin call with 0 coins, then the id and name, then a
        // message holding this user's entry with score 0, then a second connectFB call.
        assertEquals(List.of("onGiveCoins connectFB 0", "onResponseUserInfo reader Name reader"), received.subList(0, 2));
        assertTrue(received.get(2).contains("{\"id\":\"reader\",\"name\":\"Name reader\",\"score\":0}"));
        assertEquals("onGiveCoins connectFB 0", received.get(3));
    }

    @Test
    public void shareOnFacebookLogsInFirstAndRewardsASuccessfulShare() {
        activity.shareOnFacebook();
        Intent login = nextScreen();
        // Sharing while logged out first asks only for public_profile. After login, the share
        // screen carries the Play link from resources and the app description.
        assertEquals(List.of("public_profile"), login.getStringArrayListExtra("permissions"));
        logIn(login, "sharer");
        Intent share = nextScreen();
        assertEquals("com.facebook.SHARE", share.getAction());
        assertEquals(activity.getString(R.string.share_link_gplay), share.getStringExtra("url"));
        assertEquals(SocialImplActivity.APP_DESCRIPTION, share.getStringExtra("description"));
        answer(share, RESULT_CANCELED, null);
        // A cancelled share gives no shareFB reward; only the connect reward from the login is
        // there.
        assertEquals(List.of("onGiveCoins connectFB 0"), received());

        activity.shareOnFacebook();
        // Now logged in, sharing opens the share screen directly, and RESULT_OK adds the shareFB
        // reward.
        answer(nextScreen(), RESULT_OK, null);
        assertEquals(List.of("onGiveCoins connectFB 0", "onGiveCoins shareFB 0"), received());

        // A token dated at the epoch is expired, so sharing must go back to the login screen.
        AccessToken.setCurrentAccessToken(new AccessToken("sharer", Set.of("public_profile"), new Date(0)));
        activity.shareOnFacebook();
        assertEquals("com.facebook.LOGIN", nextScreen().getAction());
    }

    @Test
    public void shareScoreOnFacebookSharesTheScoreAfterLogin() {
        activity.shareScoreOnFacebook(42);
        logIn(nextScreen(), "scorer");
        // The title starts with the score passed in, here 42.
        assertTrue(nextScreen().getStringExtra("title").startsWith("I just scored 42."));
    }

    @Test
    public void inviteFriendOnFBShowsTheAppLinkAndIcon() {
        activity.inviteFriendOnFB();
        Intent invite = nextScreen();
        assertEquals("com.facebook.APP_INVITE", invite.getAction());
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", invite.getStringExtra("applink"));
        // The preview image is the activity's ICON_URL constant.
        assertEquals(SocialImplActivity.ICON_URL, invite.getStringExtra("preview"));
    }

    @Test
    public void fbLogoutDropsOnlyAValidToken() {
        AccessToken expired = new AccessToken("leaver", Set.of("public_profile"), new Date(0));
        AccessToken.setCurrentAccessToken(expired);
        activity.fbLogout();
        idle();
        // An expired token survives fbLogout: after idling, the same object is still current.
        assertSame(expired, AccessToken.getCurrentAccessToken());

        // A token expiring at Long.MAX_VALUE milliseconds is valid, and fbLogout clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("leaver", Set.of("public_profile"), new Date(Long.MAX_VALUE)));
        activity.fbLogout();
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void updateScorePostsForTheUserAndGetFBScoresSendsAllHighestFirst() throws Exception {
        activity.updateScore(7);
        idle();
        // Posting a score while logged out sends nothing native.
        assertTrue(received().isEmpty());

        logInAs("high");
        activity.updateScore(9);
        idle();
        // A post is followed by a fresh scores reply that already holds high with 9.
        assertTrue(lastScores().contains("{\"id\":\"high\",\"name\":\"Name high\",\"score\":9}"));
        logInAs("low");
        activity.updateScore(5);
        idle();
        // none logs in but never posts.
        logInAs("none");
        activity.getFBScores();
        idle();
        JSONArray scores = new JSONArray(lastScores().substring("onResponseFBFriendsScore ".length()));
        StringBuilder ours = new StringBuilder();
        for (int i = 0; i < scores.length(); i++) {
            String id = scores.getJSONObject(i).getString("id");
            // Only this test's three ids are compared, since the reply lists every user the graph
            // stub has a name for.
            if (Set.of("high", "low", "none").contains(id)) {
                ours.append(id).append('=').append(scores.getJSONObject(i).getInt("score")).append(' ');
            }
        }
        // The graph stub sorts a missing score as Integer.MIN_VALUE, so the order is 9, 5, then
        // none, whose absent score comes out as 0.
        assertEquals("high=9 low=5 none=0 ", ours.toString());
    }

    @Test
    public void shareOnTwitterWithoutTheAppOpensTheWebPageAndACancelStillRewards() {
        activity.shareOnTwitter();
        idle();
        IntentForResult tweet = shadowOf(activity).getNextStartedActivityForResult();
        // Without the Twitter app, the tweet goes to the web page, started for result with request
        // code 100.
        assertEquals(100, tweet.requestCode);
        assertEquals(Intent.ACTION_VIEW, tweet.intent.getAction());
        Uri page = tweet.intent.getData();
        assertTrue(page.getQueryParameter("text").startsWith("I'm addicted to this game"));
        assertEquals(activity.getString(R.string.share_link_gplay), page.getQueryParameter("url"));

        shadowOf(activity).receiveResult(tweet.intent, RESULT_CANCELED, null);
        // The web page's answer is rewarded even as a cancel.
        assertEquals(List.of("onGiveCoins tweet 0"), received());
    }

    @Test
    public void shareOnTwitterWithTheAppSendsToItAndRewardsOnlyASentTweet() {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Registering com.twitter.android with the shadow package manager sends the composer's
        // Intent to the app.
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        activity.shareOnTwitter();
        idle();
        IntentForResult tweet = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, tweet.requestCode);
        assertEquals("com.twitter.android", tweet.intent.getPackage());
        // The text ends with a space and the Play link, as the composer stub joins text and url.
        assertTrue(tweet.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + activity.getString(R.string.share_link_gplay)));
        assertEquals("android.resource://" + activity.getPackageName() + "/drawable/icon_twitter",
                tweet.intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        shadowOf(activity).receiveResult(tweet.intent, RESULT_CANCELED, null);
        // A result under another request code must be ignored, just like the app's cancel.
        activity.onActivityResult(1, RESULT_OK, null);
        assertTrue(received().isEmpty());
        shadowOf(activity).receiveResult(tweet.intent, RESULT_OK, null);
        // Only RESULT_OK under code 100 rewards a tweet from the app.
        assertEquals(List.of("onGiveCoins tweet 0"), received());
    }

    private void idle() {
        // Two seconds of main-looper time lets posted work run, including Graph replies from
        // executeAsync and anything delayed up to two seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The next login, share or invite screen that the game started. */
    private Intent nextScreen() {
        // Idling first lets a screen started from a posted task appear before it is read.
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void answer(Intent screen, int resultCode, Intent data) {
        // receiveResult calls the activity's onActivityResult with the request code that screen
        // was started with.
        shadowOf(activity).receiveResult(screen, resultCode, data);
        idle();
    }

    private void logIn(Intent login, String id) {
        // The login stub takes the user from the id extra and records the name, so Graph /me
        // replies with "Name " plus the id.
        answer(login, RESULT_OK, new Intent().putExtra("id", id).putExtra("name", "Name " + id));
    }

    private void logInAs(String id) {
        // Logs in through LoginManager directly with public_profile only, so the user exists in
        // the graph stub and its token is current.
        LoginManager.getInstance().logInWithReadPermissions(activity, List.of("public_profile"));
        logIn(nextScreen(), id);
    }

    /** What the game's native side received, in order. */
    private List<String> received() {
        // The JNIHelper stub logs each native call as its name and arguments joined by spaces.
        return ShadowLog.getLogsForTag("JNIHelper").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private String lastScores() {
        // Takes the last scores reply, so earlier ones from other logins in the test are ignored;
        // with none, get(-1) throws.
        List<String> scores = received().stream().filter(msg -> msg.startsWith("onResponseFBFriendsScore ")).collect(Collectors.toList());
        return scores.get(scores.size() - 1);
    }
}
