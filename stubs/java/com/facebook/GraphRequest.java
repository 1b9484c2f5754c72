/*
 * Stand-in for the Facebook SDK's GraphRequest. The Graph API is not reached from here: every
 * request answers, on the main thread, with an error response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String path, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, callback);
    }

    public void setParameters(Bundle params) {
        parameters = params;
    }

    /**
     * Always answers with an error and ignores the parameters, whereas the SDK sends the request
     * and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final FacebookException error = new FacebookException(token == null
                ? "An access token is required to request " + path
                : "Graph API not reachable for " + path);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(new GraphResponse(null, error));
            }
        });
    }
}
