/* Stand-in for the Facebook SDK's GraphResponse. */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;
    private final FacebookException error;

    public GraphResponse(JSONObject json, FacebookException error) {
        this.json = json;
        this.error = error;
    }

    /** Null for an error response. */
    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return error != null ? "{error: " + error.getMessage() + "}" : String.valueOf(json);
    }
}
