/*
 * Stand-in for the Facebook SDK's GraphRequest (obfuscated e0.I_2). The Graph API is not reached
 * from here: every request answers, on the main thread, with an error response.
 */
package e0;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class I_2 {

    /** GraphRequest.Callback. */
    public interface b_2 {
        void onCompleted(N_2 response);
    }

    private final a_2 token;
    private final String path;
    private final b_2 callback;
    private Bundle parameters = new Bundle();

    private I_2(a_2 token, String path, b_2 callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    /** newGraphPathRequest. */
    public static I_2 B(a_2 token, String path, b_2 callback) {
        return new I_2(token, path, callback);
    }

    /** setParameters. */
    public void H(Bundle params) {
        parameters = params;
    }

    /** executeAsync. */
    public void l() {
        final r_2 error = new r_2(token == null
                ? "An access token is required to request " + path
                : "Graph API not reachable for " + path);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(new N_2(null, error));
            }
        });
    }
}
