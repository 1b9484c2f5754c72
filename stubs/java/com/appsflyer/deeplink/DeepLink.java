/*
 * Stand-in for the AppsFlyer SDK's resolved deep link: the click event holds the link's query
 * parameters, the link itself and whether it was deferred.
 */
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {

    private final JSONObject clickEvent;

    DeepLink(JSONObject clickEvent) {
        this.clickEvent = clickEvent;
    }

    public JSONObject getClickEvent() {
        return clickEvent;
    }

    /** The parameter's value, or null when the link has no such parameter. */
    public String getStringValue(String key) {
        return clickEvent.has(key) ? clickEvent.optString(key) : null;
    }

    public String getDeepLinkValue() {
        return getStringValue("deep_link_value");
    }

    public String getCampaign() {
        return getStringValue("campaign");
    }

    public Boolean isDeferred() {
        return clickEvent.optBoolean("is_deferred");
    }

    @Override
    public String toString() {
        return clickEvent.toString();
    }
}
