/*
 * Runs a single in-app purchase of one product through the Play Billing client and reports each
 * outcome to one caller-supplied listener. startSetup stores the product id, payload and listener,
 * then connects or reuses a ready connection. Setup fetches and caches product details if needed
 * and then queries existing purchases. Unacknowledged owned purchases are consumed first;
 * otherwise the purchase flow is launched. Results of a new purchase arrive in onPurchasesUpdated
 * and are consumed in turn. Every failure reaches the listener with a null purchase; a successful
 * consume or acknowledge passes the purchase along.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

import billing.AcknowledgeParams;
import billing.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import billing.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import billing.ConsumeParams;
import billing.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import billing.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import billing.QueryPurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import billing.ProductQueryParams;
import com.pelranor.common.AndroidApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own connection, product-details and purchase-update listener, so each asynchronous
 * step calls back into this object. Calls such as launchBillingFlow and queryPurchases dereference
 * billingClient, so create or startSetup must run first; the listener-reporting paths also need
 * startSetup to have stored onBillingListener.
 */
public class BillingHelper
        implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener {


    /**
     * Single sink for every outcome: failures pass a null purchase, and successful consume or
     * acknowledge pass the purchase concerned.
     */
    public interface OnBillingListener {
        void onBillingResponse(BillingResult billingResult, Purchase purchase);
    }

    private final String TAG = BillingHelper.class.getSimpleName();
    private Activity activity;
    private BillingClient billingClient;
    private String productId;
    private String payload;
    /**
     * Set only by startSetup; each callback path reads it without a null check.
     */
    private OnBillingListener onBillingListener;
    /**
     * Cache of product details keyed by product id, filled by onProductDetailsResponse and read by
     * setup and purchase queries. Entries persist across startSetup calls, so details are fetched
     * once per id for the life of this object.
     */
    private HashMap<String, ProductDetails> productDetailsMap = new HashMap<String, ProductDetails>();
    /**
     * Off by default; when true, every Log* helper also appends its message to a file.
     */
    private boolean mDebugLog = false;


    /**
     * Appends one UTF-8 line to billing_log.txt under AndroidApi.GetSDResPath(), creating the file
     * on first use. Any exception from file handling is caught and dropped, so a failed write does
     * not stop the billing step that logged it.
     */
    private void DebugLog(String str) {
        try {
            if (mDebugLog == true) {
                File file = new File(AndroidApi.GetSDResPath() + "billing_log.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }


                // Opened in append mode so earlier log lines are kept; the stream is reopened and
                // closed for each message.
                FileOutputStream fOut = new FileOutputStream(file, true);
                fOut.write(str.getBytes("UTF-8"));
                fOut.write("\n".getBytes("UTF-8"));
                fOut.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each of these wrappers writes to logcat at its level and then mirrors the same text to the
     * file log when enabled.
     */
    private void Logd(String tag, String msg) {
        Log.d(tag, msg);
        DebugLog(msg);
    }

    private void Loge(String tag, String msg) {
        Log.e(tag, msg);
        DebugLog(msg);
    }

    private void Logi(String tag, String msg) {
        Log.i(tag, msg);
        DebugLog(msg);
    }

    private void Logwtf(String tag, String msg) {
        Log.wtf(tag, msg);
        DebugLog(msg);
    }

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Returns false for every input, so processPurchases always goes on to consume the list.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchases) {
        // TODO: Optimize to avoid updates with identical data.
        Logd(TAG, "isUnchangedPurchaseList: Optimize to avoid updates with identical data");
        return false;
    }

    /**
     * Consumes every purchase in the list by handing each to consumeAsync, which itself skips ones
     * that are not purchased or are already acknowledged. A null list only logs and does nothing
     * more.
     */
    private void processPurchases(List<Purchase> purchases) {
        if (purchases != null) {
            Logd(TAG, "processPurchases: " + purchases.size() + " purchase(s)");
        } else {
            Logd(TAG, "processPurchases: with no purchases");
        }

        // If this check ever returns true, the listener gets code 6 with a null purchase and
        // nothing is consumed.
        if (isUnchangedPurchaseList(purchases)) {
            Logd(TAG, "processPurchases: Purchase list has not changed");
            this.onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(6)
                            .setDebugMessage("Optimize to avoid updates with identical data.")
                            .build(),
                    null);
            return;
        }

        if(purchases != null) {
            for (Purchase purchase : purchases) {
                Logd(TAG, "processPurchases: " + purchase.getIdentifiers().getOrderId());
                Logd(TAG, "processPurchases: " + purchase.getOriginalJson());
                Logd(TAG, "processPurchases: " + purchase.getSignature());
                // Each successful consume triggers its own listener call, so a list of three
                // consumable purchases yields three callbacks.
                consumeAsync(purchase);
            }
        }
    }

    /**
     * Picks the offer token to attach to a purchase request, preferring the first entry of the
     * one-time offer list and falling back to the single one-time offer. Example: list holding one
     * offer with token "tA" returns "tA"; empty list but single offer with "tB" returns "tB"; null
     * or empty tokens in both places return null.
     */
    private String resolveOfferToken(ProductDetails productDetails)
    {
        List<ProductDetails.OneTimePurchaseOfferDetails> offerDetails = productDetails.getOneTimePurchaseOfferDetailsList();
        if (offerDetails != null && !offerDetails.isEmpty())
        {
            String offerToken = ((ProductDetails.OneTimePurchaseOfferDetails)offerDetails.get(0)).getOfferToken();
            if (offerToken != null && !offerToken.isEmpty())
            {
                return offerToken;
            }
        }

        // Reached when the list is null, empty, or its first token is null or empty.
        ProductDetails.OneTimePurchaseOfferDetails onetimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (onetimePurchaseOfferDetails != null)
        {
            String offerToken = onetimePurchaseOfferDetails.getOfferToken();
            if (offerToken != null && !offerToken.isEmpty())
            {
                return offerToken;
            }
        }

        // A null result makes launchBillingFlow build the request without any offer token.
        return null;
    }

    /**
     * Acknowledges a completed purchase without consuming it. Nothing is reported when the
     * purchase is not in the purchased state or is already acknowledged; the method just returns.
     */
    public void acknowledgePurchase(Purchase purchase) {

        Logd(TAG, "acknowledgePurchase");

        // Without a ready connection the listener gets code -1 and no request is sent.
        if (!billingClient.isReady()) {
            Loge(TAG, "acknowledgePurchase: BillingClient is not ready");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(-1)
                            .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                            .build(),
                    null);
            return;
        }
        if (purchase.getPurchaseState()
                == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgeParams acknowledgePurchaseParams =
                        AcknowledgeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();
                                Logd(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + debugMessage);
                                // On success a fresh result with only code 0 is built, so the
                                // library's debug message is not passed on; on failure the
                                // library's result is forwarded unchanged.
                                if (responseCode == 0) {
                                    onBillingListener.onBillingResponse(
                                            BillingResult.newBuilder().setResponseCode(0).build(),
                                            purchase);
                                } else {
                                    onBillingListener.onBillingResponse(
                                            billingResult,
                                            null);
                                }
                            }
                        });
            }
        }
    }


    /**
     * Consumes a purchased, unacknowledged item so it can be bought again, reporting the outcome
     * asynchronously through the listener. Purchases that are pending or already acknowledged are
     * silently skipped, with no listener call.
     */
    public void consumeAsync(Purchase purchase) {

        Logd(TAG, "consumeAsync");

        if (!billingClient.isReady()) {
            Loge(TAG, "consumeAsync: BillingClient is not ready");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(-1)
                            .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                            .build(),
                    null);
            return;
        }

        if (purchase.getPurchaseState()
                == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Consume the purchase token.
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The callback captures the original purchase object and returns it on success,
                // not the token echoed back by the library.
                billingClient.consumeAsync(consumeParams,
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();
                                Logd(TAG, "onConsumeResponse: " + responseCode + " " + debugMessage + " " + purchaseToken);
                                if (responseCode == 0) {
                                    onBillingListener.onBillingResponse(
                                            BillingResult.newBuilder().setResponseCode(0).build(),
                                            purchase);
                                } else {
                                    onBillingListener.onBillingResponse(
                                            billingResult,
                                            null);
                                }
                            }
                        });
            }
        }
    }


    /**
     * Builds a new client bound to the activity, with this object receiving purchase updates; it
     * does not connect. Calling it again replaces the existing client without ending it.
     */
    public void create() {

        Logd(TAG, "ON_CREATE");
        this.billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder().b().build()
                )
                .build();
    }


    /**
     * Ends the connection only when the client reports ready. The field keeps the ended client, so
     * a later startSetup finds it non-null and skips create.
     */
    public void destroy() {

        Logd(TAG, "ON_DESTROY");
        if (billingClient != null && billingClient.isReady()) {
            Logd(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            billingClient.endConnection();
        }
    }


    /**
     * Starts the Play purchase screen for one product and returns the library's immediate response
     * code; the purchase result itself arrives later in onPurchasesUpdated. The two early exits
     * both notify the listener and also return their code (-1 or 4).
     */
    public int launchBillingFlow(ProductDetails productDetails) {

        Logd(TAG, "launchBillingFlow");

        if (!billingClient.isReady()) {
            Loge(TAG, "launchBillingFlow: BillingClient is not ready");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(-1)
                            .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                            .build(),
                    null);
            return -1;
        }

        // Null details arrive here when queryPurchases looks up a product id that was never
        // cached, for example after a details query that returned no matching product.
        if (productDetails == null) {
            Loge(TAG, "launchBillingFlow: ProductDetails is null");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(4)
                            .setDebugMessage("Requested product is not available for purchase.")
                            .build(),
                    null);
            return 4;
        }
        Logd(TAG, "launchBillingFlow: " + productDetails.getProductId());

        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder;
        productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(productDetails);

        // Only attached when resolveOfferToken finds a non-empty token.
        String offerToken = resolveOfferToken(productDetails);
        if (offerToken != null)
        {
            productDetailsParamsBuilder.setOfferToken(offerToken);
        }

        // Build the purchase request.
        BillingFlowParams purchaseParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParamsBuilder.build()))
                .b(payload)
                .build();

        BillingResult
                billingResult = billingClient.launchBillingFlow(activity, purchaseParams);

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }


    /**
     * Only logs; no reconnect is attempted and the listener is not told, so the next operation
     * sees a client that is not ready and reports -1.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Logd(TAG, "onBillingServiceDisconnected");
    }


    /**
     * Continues the setup chain once the connection is up, or forwards the failed setup result to
     * the listener. Example: first startSetup("gold") finds no cached "gold" and queries its
     * details; a later startSetup("gold") on a ready client goes straight to queryPurchases.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult == null) {
            Logwtf(TAG, "onBillingSetupFinished: null BillingResult");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(6)
                            .setDebugMessage("Fatal error during the API action.")
                            .build(),
                    null
            );
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);

        if (responseCode == 0) {
            // The lookup uses the product id from the latest startSetup, so a changed id triggers
            // a fresh details query.
            if (!productDetailsMap.containsKey(productId)) {
                List<String> productIds = new ArrayList<String>();
                productIds.add(this.productId);
                queryProductDetails(productIds);
            } else {
                Logd(TAG, "onBillingSetupFinished: Query Google Play Billing for existing purchases.");
                queryPurchases();
            }
        } else {
            onBillingListener.onBillingResponse(
                    billingResult,
                    null);
        }
    }


    /**
     * Caches the returned product details and then moves on to the purchase query. Success with a
     * null list reports code 4; any non-zero response is forwarded as is.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                                         QueryProductDetailsResult productDetailsResult) {
        if (billingResult == null) {
            Logwtf(TAG, "onProductDetailsResponse: null BillingResult");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(6)
                            .setDebugMessage("Fatal error during the API action.")
                            .build(),
                    null
            );
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);

        if (responseCode == 0) {

            // A null result object is treated the same as a null list.
            List<ProductDetails> productDetails = null;
            if (productDetailsResult != null) {
                productDetails = productDetailsResult.getProductDetailsList();
            }

            if (productDetails == null) {
                Loge(TAG, "onProductDetailsResponse: Found null ProductDetails. " +
                        "Check to see if the product IDs you requested are correctly published " +
                        "in the Google Play Console.");
                onBillingListener.onBillingResponse(
                        BillingResult.newBuilder().setResponseCode(4)
                                .setDebugMessage("Requested product is not available for purchase.")
                                .build(),
                        null);
            } else {

                for (ProductDetails productDetailsItem : productDetails) {

                    Logi(TAG, "onProductDetailsResponse: " + productDetailsItem.getProductId());

                    // The first details seen for an id are kept; later responses for the same id
                    // never overwrite the cached entry.
                    if (!productDetailsMap.containsKey(productDetailsItem.getProductId())) {
                        productDetailsMap.put(productDetailsItem.getProductId(), productDetailsItem);
                    }
                }

                // Query purchases
                Logd(TAG, "onProductDetailsResponse: Query Google Play Billing for existing purchases.");
                // The purchase query runs even if the list did not contain the requested id;
                // launchBillingFlow then receives null and reports code 4.
                queryPurchases();
            }

        } else {

            onBillingListener.onBillingResponse(
                    billingResult,
                    null);
        }
    }


    /**
     * Receives the outcome of a launched purchase flow and maps each response code to one listener
     * call. Only code 0 with a non-empty list leads to consumption; every other branch reports
     * with a null purchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (billingResult == null) {
            Logwtf(TAG, "onPurchasesUpdated: null BillingResult");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(6)
                            .setDebugMessage("Fatal error during the API action.")
                            .build(),
                    null
            );
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logd(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode) {
            case 0:
                // Success with an empty or null list is reported as code 4, not as success.
                if (purchases != null && purchases.size() != 0) {
                    processPurchases(purchases);
                } else{
                    Logd(TAG, "onPurchasesUpdated: null purchase list");
                    onBillingListener.onBillingResponse(
                            BillingResult.newBuilder().setResponseCode(4)
                                    .setDebugMessage("Requested product is not available for purchase.")
                                    .build(),
                            null);
                }
                break;
            // Each of these branches rebuilds the result with the same code but a fixed debug
            // message, dropping the library's own message.
            case 7:
                Logi(TAG, "onPurchasesUpdated: The user already owns this item");
                onBillingListener.onBillingResponse(
                        BillingResult.newBuilder().setResponseCode(responseCode)
                                .setDebugMessage("The user already owns this item.")
                                .build(),
                        null);
                break;
            case 5:
                Loge(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                onBillingListener.onBillingResponse(
                        BillingResult.newBuilder().setResponseCode(responseCode)
                                .setDebugMessage("Developer error means that Google Play " +
                                        "does not recognize the configuration. If you are just getting started, " +
                                        "make sure you have configured the application correctly in the " +
                                        "Google Play Console. The SKU product ID must match and the APK you " +
                                        "are using must be signed with release keys."
                                )
                                .build(),
                        null);
                break;
            case 1:
                Logi(TAG, "onPurchasesUpdated: User canceled the purchase");
                onBillingListener.onBillingResponse(
                        BillingResult.newBuilder().setResponseCode(responseCode)
                                .setDebugMessage("User canceled the purchase.")
                                .build(),
                        null);
                break;
           // Any code not matched above, including disconnection or network errors, lands here
           // with the generic fatal message and its original code.
           default:
                Loge(TAG, "onPurchasesUpdated: Fatal error during the API action.");
                onBillingListener.onBillingResponse(
                        BillingResult.newBuilder().setResponseCode(responseCode)
                                .setDebugMessage("Fatal error during the API action.")
                                .build(),
                        null);
                break;
        }
    }


    /**
     * Asks for details of the given ids as one-time in-app products, with this object as the
     * callback. A not-ready client reports -1 without logging an error.
     */
    public void queryProductDetails(List<String> keyList) {
        // Query product details
        Logd(TAG, "queryProductDetails");

        if (!billingClient.isReady()) {
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(-1)
                            .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                            .build(),
                    null);
            return;
        } else {

            Logi(TAG, "queryProductDetailsAsync");

            // Create a QueryProductDetailsParams instance.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            // Every id becomes its own product entry of type INAPP; an empty list still issues a
            // query with no products.
            for (String productId : keyList) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            // Query the product and get a list with ProductDetails back.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
        }
    }

    /**
     * Checks owned in-app purchases before buying: if an owned purchase still needs handling it is
     * consumed, otherwise the purchase flow for the current product starts. Example: two purchased
     * items, the first acknowledged and the second not, sends both to processPurchases;
     * consumeAsync then skips the first and consumes the second, and no flow is launched.
     */
    public void queryPurchases() {
        // Query Google Play Billing for existing purchases.
        Logd(TAG, "queryPurchases");

        if (!billingClient.isReady()) {
            Loge(TAG, "queryPurchases: BillingClient is not ready");
            onBillingListener.onBillingResponse(
                    BillingResult.newBuilder().setResponseCode(-1)
                            .setDebugMessage("Play Store service is not connected now - potentially transient state.")
                            .build(),
                    null);
            return;
        } else {
            billingClient.queryPurchasesAsync(ProductQueryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    new QueryPurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult,
                                                             List<Purchase> purchases) {
                            // A null result or an empty list goes straight to the purchase flow
                            // for the cached details of the current product id.
                            if (billingResult == null || purchases.size() == 0) {
                                launchBillingFlow(productDetailsMap.get(productId));
                            } else {
                                // Pending unacknowledged purchases are consumed before a new purchase flow starts.
                                for (Purchase purchase : purchases) {
                                    if (purchase
                                            .getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        if (!purchase.isAcknowledged()) {
                                            // The whole list is passed, not just this purchase,
                                            // and the return stops the loop so processPurchases
                                            // runs at most once per query.
                                            processPurchases(purchases);
                                            return;
                                        }
                                    }
                                }

                                // Reached when no purchase is in the purchased and unacknowledged
                                // state, such as pending purchases or only acknowledged ones.
                                launchBillingFlow(productDetailsMap.get(productId));
                            }
                        }
                    });
        }
    }


    /**
     * Entry point that must run before the purchase chain can report anything: it sets the product
     * id, payload and listener used by every later callback. Each call overwrites the previous
     * values, so only the most recent product and listener are active.
     */
    public void startSetup(String productId, String payload, OnBillingListener onBillingListener) {

        Logd(TAG, "ON_START_SETUP");

        this.productId = productId;
        this.payload = payload;
        this.onBillingListener = onBillingListener;
        Logd(TAG, "startSetup: " + this.productId + " " + this.payload);
        // The client is created lazily, so create need not be called beforehand.
        if (this.billingClient == null) {
            this.create();
        }

        // A new connection continues in onBillingSetupFinished via the library callback; an
        // already ready client calls it directly with a code-0 result so both paths follow the
        // same chain.
        if (!this.billingClient.isReady()) {
            Logd(TAG, "BillingClient: Start connection...");
            this.billingClient.startConnection(this);
        } else  {
            onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(0).build());
        }

    }
}
