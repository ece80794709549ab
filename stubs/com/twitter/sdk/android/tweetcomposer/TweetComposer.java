package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

/**
 * Stand-in for Twitter Kit's tweet composer, which no registry here serves: the Intent goes to
 * the Twitter app when it is installed, and to the web tweet page otherwise.
 */
public class TweetComposer {
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Intent createIntent() {
            try {
                // Twitter Kit looks for an installed activity that handles the send Intent, but
                // this stub only checks for the package by name.
                context.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
                return new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE)
                        .setType("image/jpeg")
                        .putExtra(Intent.EXTRA_TEXT, text + " " + url)
                        .putExtra(Intent.EXTRA_STREAM, image);
            } catch (PackageManager.NameNotFoundException e) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                        .appendQueryParameter("text", text)
                        .appendQueryParameter("url", String.valueOf(url)).build());
            }
        }
    }
}
