/* Stand-in for the Facebook SDK's ShareLinkContent (obfuscated M0.g_2, builder a_2). */
package M0;

import android.net.Uri;

public class g_2 {

    public final Uri contentUrl;

    private g_2(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class a_2 {
        private Uri contentUrl;

        /** setContentUrl. */
        public a_2 h(Uri uri) {
            contentUrl = uri;
            return this;
        }

        /** build. */
        public g_2 n() {
            return new g_2(contentUrl);
        }
    }
}
