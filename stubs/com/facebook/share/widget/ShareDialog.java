package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog: an activity started for result with the action
 * "com.facebook.SHARE".
 */
public class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true here; the SDK answers by whether a dialog can show the content type.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtras(content.getExtras()), REQUEST_CODE);
    }
}
