/*
 * Runs one Google Play purchase at a time and keeps a successful purchase in purchase.cf until
 * native code deletes it. startSdkPay first reads that file; while it holds a complete record, the
 * stored purchase is reported again and no new payment starts. Otherwise the order and product IDs
 * go into static fields and purchase() builds a BillingHelper whose listener receives the result.
 * A success is written to the file, reported through AndroidThirdApi and then the IDs are cleared,
 * while each failure reports GOOGLE_VAC_FAIL and clears them too. initSdk must run first, because
 * purchase() uses self and mainActivity.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidThirdApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class GooglePay {

    /**
     * Created once by initSdk and needed by purchase() for its listener.
     */
    public static GooglePay self;

    static Context context;

    static Activity mainActivity;

    static BillingHelper billingHelper;

    private static final String TAG = GooglePay.class.getSimpleName()+" ";

    /**
     * The order in progress, with "" meaning none; startSdkPay drops a call whose ID equals it.
     */
    public static String orderId = "";

    public static String productId = "";

    public static void initSdk(Activity mainActivity)
    {
        if(self == null)
        {
            self = new GooglePay();
        }
        context = mainActivity.getApplicationContext();
        GooglePay.mainActivity = mainActivity;

        Log.d(TAG,"GooglePay initSdk.");
    }

    BillingHelper.OnBillingListener mBillingListener = new BillingHelper.OnBillingListener() {
        @Override
        public void onBillingResponse(BillingResult billingResult, Purchase purchase) {
            final String methodName = "Billing Response";
            Log.d(TAG, methodName + ".");
            // A null result is reported as a failure with code 0.
            if (billingResult == null) {
                AndroidThirdApi.CallBackVacResult(AndroidThirdApi.GOOGLE_VAC_FAIL, orderId, "Payment failed GooglePay 1:",0);
                onResetOrder();
                return;
            }
            final int resultCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "onBillingResponse: " + resultCode + " " + debugMessage);
            // Any nonzero response code is reported as a failure, forwarding that code and the
            // debug message.
            if (resultCode != 0) {
                AndroidThirdApi.CallBackVacResult(AndroidThirdApi.GOOGLE_VAC_FAIL, orderId, debugMessage,resultCode);
                onResetOrder();
                return;
            }
            if (purchase == null) {
                AndroidThirdApi.CallBackVacResult(AndroidThirdApi.GOOGLE_VAC_FAIL, orderId, "Payment failed GooglePay 2:",0);
                onResetOrder();
                return;
            }
            // A purchase whose order ID differs from the requested one is only logged; it is still
            // saved and reported.
            if (!purchase.getIdentifiers().getOrderId().equals(orderId)) {
                Log.d(TAG, "orderId:" + orderId + ",developerPayload:" + purchase.getIdentifiers().getOrderId());
            }
            // Saving before reporting means that, if the report is never acted on, the next
            // startSdkPay finds the record and reports it again.
            SavePaySuccOrder(purchase.getIdentifiers().getOrderId(),purchase.getOriginalJson(),purchase.getSignature());
            AndroidThirdApi.CallBackGooglePayResult(purchase.getIdentifiers().getOrderId(),purchase.getOriginalJson(),purchase.getSignature());
            onResetOrder();
        }
    };

    /**
     * Example: with orderId "A", startSdkPay("A","p") returns at once; after a reset orderId is
     * "", so any non-empty ID starts a payment, but an empty ID is still dropped.
     */
    public static void startSdkPay(String sOrderId,String sProductId) {
        int iPayStatus = getUnFinishedOrderStatus();
        if (iPayStatus > 0) {
            return;
        }
        if (sOrderId.equals(orderId)) {
            return;
        }
        orderId = sOrderId;
        productId = sProductId;
        purchase();
    }

    public static void purchase() {
        Log.d(TAG, "Pay start.");
        // Each purchase builds a new BillingHelper and drops the reference to the previous one, so
        // onDestroy reaches only the latest.
        billingHelper = new BillingHelper(mainActivity);
        billingHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");
        billingHelper.startSetup(productId, orderId, self.mBillingListener);
    }

    private static void onResetOrder() {
        orderId = "";
        productId = "";
    }

    /**
     * Writes the three values as UTF-8 JSON into a file that does not exist yet; an existing file
     * is left untouched and any exception is logged and swallowed.
     */
    void SavePaySuccOrder(String orderId,String originalJson,String signature)
    {
        try {
            File file = new File(AndroidApi.GetSDResPath() + "purchase.cf");
            boolean bSDExit = file.exists();
            if (bSDExit == true)
            {
                Log.d(TAG,"SavePaySuccOrder Error purchase.cf is not null");
                return;
            }
            file.createNewFile();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            jsonObject.put("originalJson", originalJson);
            jsonObject.put("signature", signature);

            FileOutputStream fileOutputStream=new FileOutputStream(file, false);
            fileOutputStream.write(jsonObject.toString().getBytes("UTF-8"));
            fileOutputStream.close();
            Log.d(TAG,"GetSDResPath="+AndroidApi.GetSDResPath());
            Log.d(TAG,"SavePaySuccOrder Success "+ orderId + "|" +originalJson + "|" + signature);
        }
        catch (Exception e)
        {
            Log.d(TAG,"SavePaySuccOrder Error "+e.getMessage());
            return;
        }
    }

    /**
     * Returns 1 only when the file holds JSON whose orderId, originalJson and signature are all
     * non-empty, after reporting that purchase again; a missing file, an empty file or unparsable
     * JSON all give 0.
     */
    public static int getUnFinishedOrderStatus()
    {
        try {
            File file = new File(AndroidApi.GetSDResPath() + "purchase.cf");
            boolean bSDExit = file.exists();
            if (bSDExit == true)
            {
                FileInputStream fis = new FileInputStream(file);
                byte[] buffer  = new byte[fis.available()];
                fis.read(buffer);
                fis.close();
                String sOrderId = new String(buffer, "UTF-8");
                Log.d(TAG,"getUnFinishedOrderStatus Success "+ sOrderId);
                JSONObject jsonObject = new JSONObject(sOrderId);
                if (jsonObject.has("orderId")
                        && jsonObject.has("originalJson")
                        && jsonObject.has("signature")
                        && jsonObject.optString("orderId").length() > 0
                        && jsonObject.optString("originalJson").length() > 0
                        && jsonObject.optString("signature").length() > 0
                ) {
                    AndroidThirdApi.CallBackGooglePayResult(jsonObject.optString("orderId"), jsonObject.optString("originalJson"), jsonObject.optString("signature"));
                    return 1;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,"getUnFinishedOrderStatus Error "+e.getMessage());
            return 0;
        }
        return 0;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Destroys the billing helper held here, if any, and clears the order fields.
     */
    public static void onDestroy() {
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        onResetOrder();
    }

    /**
     * Deleting the file is what allows startSdkPay to begin new payments again.
     */
    public static void deletePayOrder()
    {
        try {
            File file = new File(AndroidApi.GetSDResPath() + "purchase.cf");
            boolean bSDExit = file.exists();
            if (bSDExit == true) {
                file.delete();
                Log.d(TAG, "deletePayOrder");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,"deletePayOrder Error "+e.getMessage());
            return;
        }
    }
}
