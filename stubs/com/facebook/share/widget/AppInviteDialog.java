package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog: an activity started for result with the
 * action "com.facebook.APP_INVITE".
 */
public class AppInviteDialog {
    private static final int REQUEST_CODE = 0xface + 2;

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void show(AppInviteContent content) {
        activity.startActivityForResult(new Intent("com.facebook.APP_INVITE").putExtras(content.getExtras()), REQUEST_CODE);
    }
}
