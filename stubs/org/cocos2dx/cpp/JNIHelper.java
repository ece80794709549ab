package org.cocos2dx.cpp;

import android.util.Log;

/**
 * Stand-in for the game's native (C++) side, which is not in this repository: each call logs its
 * name and arguments under the tag "JNIHelper", so that what the game receives can be read.
 */
public class JNIHelper {
    private static final String TAG = "JNIHelper";

    public static void onGiveCoins(String reason, int coins) {
        Log.i(TAG, "onGiveCoins " + reason + " " + coins);
    }

    public static void onResponseUserInfo(String fbId, String name) {
        Log.i(TAG, "onResponseUserInfo " + fbId + " " + name);
    }

    public static void onResponseFBFriendsScore(String scores) {
        Log.i(TAG, "onResponseFBFriendsScore " + scores);
    }
}
