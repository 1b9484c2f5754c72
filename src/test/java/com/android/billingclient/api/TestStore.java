package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Test-only switches of the billing stand-in's store account (main code cannot reach them). */
public final class TestStore {

    private TestStore() {
    }

    /** Unpaid again, owning nothing, every product listed. */
    public static void reset() {
        BillingClient.paid = false;
        BillingClient.owned.clear();
        BillingClient.unlisted.clear();
    }

    /** Purchase flows deliver a paid purchase from now on. */
    public static void pay() {
        BillingClient.paid = true;
    }

    public static void unlist(String productId) {
        BillingClient.unlisted.add(productId);
    }

    /** The account owns a purchased record of {@code productId}. */
    public static Purchase own(String productId, String accountId, boolean acknowledged) throws Exception {
        Purchase purchase = new Purchase("{\"productId\":\"" + productId + "\",\"purchaseToken\":\"t-" + productId
                + "\",\"obfuscatedAccountId\":\"" + accountId + "\",\"purchaseState\":1,\"acknowledged\":"
                + acknowledged + "}", "sig-" + productId);
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static List<Purchase> owned() {
        return new ArrayList<>(BillingClient.owned);
    }
}
