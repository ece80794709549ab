package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's app invite, kept as the extras of the invite screen's Intent.
 */
public class AppInviteContent {
    private final Bundle extras;

    private AppInviteContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setApplinkUrl(String url) {
            extras.putString("applink", url);
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            extras.putString("preview", url);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(extras);
        }
    }
}
