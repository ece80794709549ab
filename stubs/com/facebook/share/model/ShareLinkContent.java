/*
 * Unlike the SDK's model, the content is only a Bundle of strings, with each URL stored as text.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's link share, kept as the extras of the share screen's Intent.
 */
public class ShareLinkContent {
    private final Bundle extras;

    private ShareLinkContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setContentTitle(String title) {
            extras.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            extras.putString("description", description);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            extras.putString("url", url.toString());
            return this;
        }

        public Builder setImageUrl(Uri url) {
            extras.putString("image", url.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(extras);
        }
    }
}
