/* Stand-in for Google Play services' GoogleSignInOptions (field l = DEFAULT_SIGN_IN, builder a_2). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /** DEFAULT_SIGN_IN. */
    public static final GoogleSignInOptions l = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static class a_2 {
        private boolean requestEmail;
        private String serverClientId;

        public a_2(GoogleSignInOptions from) {
            requestEmail = from.requestEmail;
            serverClientId = from.serverClientId;
        }

        /** requestEmail. */
        public a_2 b() {
            requestEmail = true;
            return this;
        }

        /** requestIdToken. */
        public a_2 c(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** build. */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
