/* Stand-in for the Facebook SDK's GraphResponse (obfuscated e0.N_2). */
package e0;

import org.json.JSONObject;

public class N_2 {

    private final JSONObject json;
    private final r_2 error;

    public N_2(JSONObject json, r_2 error) {
        this.json = json;
        this.error = error;
    }

    /** getJSONObject: null for an error response. */
    public JSONObject c() {
        return json;
    }

    @Override
    public String toString() {
        return error != null ? "{error: " + error.getMessage() + "}" : String.valueOf(json);
    }
}
