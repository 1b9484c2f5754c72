/*
 * Stand-in for Google Play Billing's PendingPurchasesParams (com.android.billingclient.api);
 * b() is the obfuscated enableOneTimeProducts(). The stand-in store has no pending purchases.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    private PendingPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /** Enables pending purchases of one-time products. */
        public Builder b() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
