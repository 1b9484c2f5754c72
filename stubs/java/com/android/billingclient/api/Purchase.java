/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient.api; billing.l_2 and
 * billing.FileUriHelper in obfuscated callers): the store's purchase record, read from its JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.PURCHASED);
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    /** The ids the app gave the purchase flow; getOrderId() is the obfuscated account id. */
    public Identifiers getIdentifiers() {
        return new Identifiers(json.optString("obfuscatedAccountId"));
    }

    public static final class Identifiers {
        private final String orderId;

        Identifiers(String orderId) {
            this.orderId = orderId;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
