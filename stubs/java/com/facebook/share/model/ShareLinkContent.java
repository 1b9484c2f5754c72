/* Stand-in for the Facebook SDK's ShareLinkContent. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    /**
     * The SDK reads this through getContentUrl() instead.
     */
    public final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
