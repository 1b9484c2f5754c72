/*
 * Stand-in for the AppsFlyer SDK's deep link lookup result: FOUND with the link when the launching
 * URI carries query parameters, NOT_FOUND otherwise.
 */
package com.appsflyer.deeplink;

import android.net.Uri;

import org.json.JSONObject;

public class DeepLinkResult {

    public enum Status { FOUND, NOT_FOUND, ERROR }

    /**
     * Only UNEXPECTED here; the SDK's Error also has TIMEOUT, NETWORK and HTTP_STATUS_CODE.
     */
    public enum Error { UNEXPECTED }

    private final Status status;
    private final DeepLink deepLink;

    private DeepLinkResult(Status status, DeepLink deepLink) {
        this.status = status;
        this.deepLink = deepLink;
    }

    /** Resolves a launching URI (null when the launch had none). */
    public static DeepLinkResult resolve(Uri uri) {
        try {
            if (uri == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
                return new DeepLinkResult(Status.NOT_FOUND, null);
            }
            JSONObject clickEvent = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                clickEvent.put(name, uri.getQueryParameter(name));
            }
            clickEvent.put("link", uri.toString());
            // Links are built only from the URI's own query, with is_deferred fixed at false,
            // whereas the SDK resolves links through its servers and can report deferred ones.
            clickEvent.put("is_deferred", false);
            return new DeepLinkResult(Status.FOUND, new DeepLink(clickEvent));
        } catch (Exception e) {
            return new DeepLinkResult(Status.ERROR, null);
        }
    }

    public Status getStatus() {
        return status;
    }

    public DeepLink getDeepLink() {
        return deepLink;
    }

    public Error getError() {
        return status == Status.ERROR ? Error.UNEXPECTED : null;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("deepLink", deepLink != null ? deepLink.getClickEvent() : JSONObject.NULL);
            json.put("status", status.name());
            json.put("error", getError() != null ? getError().name() : JSONObject.NULL);
            return json.toString();
        } catch (Exception e) {
            return status.name();
        }
    }
}
