/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api), a store service
 * that is not rebuilt. It connects, lists each asked product as an in-app product, owns nothing and
 * answers every purchase unpaid: the flow ends in USER_CANCELED. Answers arrive on the main thread.
 * The package-private statics below are the store's account; only test code (in this package, under
 * src/test) sets them: `paid` makes a purchase flow deliver a paid purchase, `owned` holds purchases
 * the account owns until they are consumed, `unlisted` names products the store does not list.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.AcknowledgeParams;
import billing.AcknowledgePurchaseResponseListener;
import billing.BillingClientStateListener;
import billing.ConsumeParams;
import billing.ConsumeResponseConsumer;
import billing.ConsumeResponseListener;
import billing.ProductDetailsResponseListener;
import billing.ProductQueryParams;
import billing.PurchasesUpdatedListener;
import billing.QueryPurchasesResponseListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int SERVICE_DISCONNECTED = -1;

    static boolean paid;
    static final List<Purchase> owned = new ArrayList<>();
    static final Set<String> unlisted = new HashSet<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (!unlisted.contains(product.getProductId())) {
                found.add(new ProductDetails(product.getProductId(),
                        new ProductDetails.OneTimePurchaseOfferDetails(UUID.randomUUID().toString())));
            }
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(OK, ""), new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(ProductQueryParams params, QueryPurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<>(owned);
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(OK, ""), purchases));
    }

    /** Starts the purchase flow; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(SERVICE_DISCONNECTED, "Service disconnected.");
        }
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(result(USER_CANCELED, "User canceled."), null));
            return result(OK, "");
        }
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            bought.add(paidPurchase(item.getProductDetails().getProductId(), params.getObfuscatedAccountId()));
        }
        synchronized (owned) {
            owned.addAll(bought);
        }
        main.post(() -> listener.onPurchasesUpdated(result(OK, ""), bought));
        return result(OK, "");
    }

    /** A purchased, unacknowledged record; the signature is a digest of its JSON (no store key here). */
    private Purchase paidPurchase(String productId, String accountId) {
        try {
            JSONObject json = new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedAccountId", accountId)
                    .put("acknowledged", false);
            String text = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Purchase ownedPurchase(String token) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult answer;
        synchronized (owned) {
            Purchase purchase = ownedPurchase(params.getToken());
            answer = !ready ? result(SERVICE_DISCONNECTED, "Service disconnected.")
                    : purchase != null && owned.remove(purchase) ? result(OK, "")
                    : result(ITEM_NOT_OWNED, "Item not owned.");
        }
        ConsumeResponseConsumer consumer = new ConsumeResponseConsumer(responseListener, params);
        main.post(() -> consumer.accept(answer));
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult answer;
        synchronized (owned) {
            Purchase purchase = ownedPurchase(params.getToken());
            answer = !ready ? result(SERVICE_DISCONNECTED, "Service disconnected.")
                    : purchase == null ? result(ITEM_NOT_OWNED, "Item not owned.")
                    : acknowledge(purchase);
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    private BillingResult acknowledge(Purchase purchase) {
        try {
            String json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true).toString();
            owned.set(owned.indexOf(purchase), new Purchase(json, purchase.getSignature()));
            return result(OK, "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
