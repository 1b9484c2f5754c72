/*
 * Runs a Google Play purchase for the game and reports the outcome through AndroidApi.SendUnityMsg
 * on the "purchase" channel. startSdkPay refuses to start while a saved unfinished order exists or
 * the same order id is already in flight; otherwise it stores the ids in static fields, and
 * purchase creates a BillingHelper and starts setup with mBillingListener. The listener sends code
 * 0 with hex-encoded order JSON on success, 8 for response code 8, and 1 with the order id
 * otherwise, then clears the ids. The success JSON is saved to purchase.cf, which stays until
 * deletePayOrder removes it. initSdk must run before purchase, which needs self and mainActivity.
 */
package com.taltaria;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.base.AndroidApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class GooglePay {
	private static final String HEX_TABLES = "0123456789ABCDEF";
	private static final String TAG = GooglePay.class.getSimpleName() + " ";
	static Activity mainActivity;
	static Context context;
	public static GooglePay self = null;
	static BillingHelper billingHelper;
	public static String orderId = "";
	public static String productId = "";

	/**
	 * Each byte becomes two uppercase hex digits via its high and low nibble, so output length is
	 * twice the input; for example byte 0xAB (value -85) gives 'A' from (value & 0xF0) >> 4 = 10
	 * and 'B' from value & 0xF = 11.
	 */
	public static String GetHexString(byte[] bytes) {
		int length = bytes.length;
		StringBuilder builder = new StringBuilder(length * 2);
		for (int index = 0;; index++) {
			if (index >= length) {
				Log.d(TAG, "GetHexString hex: " + builder.toString());
				return builder.toString();
			}
			int value = bytes[index];
			builder.append(HEX_TABLES.charAt((value & 0xF0) >> 4));
			builder.append(HEX_TABLES.charAt(value & 0xF));
		}
	}
	
	/**
	 * Returns the JSON record whether or not it is written; an existing purchase.cf is left
	 * untouched, so only the first unfinished order is kept on disk.
	 */
	private String SavePaySuccOrder(String orderId,String originalJson,String signature) {
		String result = "";
		try {
			JSONObject data = new JSONObject();
			data.put("orderId", orderId);
			data.put("originalJson", originalJson);
			data.put("signature", signature);
			result = data.toString();
			File file = new File( AndroidApi.GetSDResPath()+"purchase.cf");
			if (!file.exists()) {
				file.createNewFile();
				FileOutputStream fStream = new FileOutputStream(file, false);
				fStream.write(result.getBytes("UTF-8"));
				fStream.close();	
				Log.d(TAG, "GetSDResPath="+AndroidApi.GetSDResPath());
				Log.d(TAG,"SavePaySuccOrder Success " + orderId+"|"+originalJson+"|"+signature);
			}
		} catch (Exception e) {
			Log.d(TAG,"SavePaySuccOrder Error " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Removes the saved record, which is what lets startSdkPay begin new purchases again.
	 */
	public static void deletePayOrder() {
		try {
			File file = new File( AndroidApi.GetSDResPath()+"purchase.cf");
			if (file.exists()) {
				file.delete();
				Log.d(TAG,"deletePayOrder" );
			}
		} catch (Exception e) {
			Log.d(TAG,"deletePayOrder Error " + e.getMessage());
		}
	}
	
	/**
	 * 
	 * @return 1有未完成的订单，0没有
	 */
	public static int getUnFinishedOrderStatus() {
		try {
			File file = new File( AndroidApi.GetSDResPath()+"purchase.cf");
			if (file.exists()) {
				FileInputStream fInputStream = new FileInputStream(file);
				// The buffer is sized by available() and filled by a single read call.
				byte[] buffer = new byte[fInputStream.available()];
				fInputStream.read(buffer);
				fInputStream.close();
				String overOrder = new String(buffer, "UTF-8");
				Log.d(TAG,"getUnFinishedOrderStatus Success " +overOrder);
				JSONObject result = new JSONObject(overOrder);
				if (result.has("orderId") && result.has("originalJson") && result.has("signature")) {
					String orderid = result.optString("orderId");
					String originalJson = result.optString("originalJson");
					String signature = result.optString("signature");
					// All three fields must be non-empty; otherwise, or if the file is not valid
					// JSON, the method returns 0 and sends nothing.
					if(orderid.length()>0 && originalJson.length()>0 && signature.length()>0){
						// Resends the saved record as a success message on every call, including
						// each blocked startSdkPay.
						AndroidApi.SendUnityMsg("purchase", 0, GetHexString(overOrder.getBytes()));
						return 1;
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG,"getUnFinishedOrderStatus Error " + e.getMessage());
		}
		return 0;
	}
	
	public static void initSdk(Activity activity) {
		if (self == null) {
			self = new GooglePay();
		}
		// Repeated calls keep the first self instance but replace the activity and context.
		context = activity.getApplicationContext();
		mainActivity = activity;
		Log.d(TAG, "GooglePay initSdk.");
	}

	public static void onDestroy() {
		if (billingHelper != null)
			billingHelper.destroy();
		onResetOrder();
	}

	private static void onResetOrder() {
		orderId = "";
		productId = "";
	}
	
	public static void purchase() {
		Log.d(TAG, "purchase");
		// A new helper is created for every purchase and stored statically so onDestroy can
		// release it.
		billingHelper = new BillingHelper(mainActivity);
		billingHelper.enableDebugLogging(false);
		Log.d(TAG, "Starting setup.");
		billingHelper.startSetup(productId, orderId, self.mBillingListener);
	}

	public static void startSdkPay(final String playOrderId, final String playProductId) {
		// 如果有未结单的订单，直接返回
		if (getUnFinishedOrderStatus() > 0) {
			return;
		}
		
		// 判断是否已经在下单状态,是则直接忽略
		if (playOrderId.equals(orderId)) {
			return;
		}
		orderId = playOrderId;
		productId = playProductId;

		purchase();
	}
	
	BillingHelper.OnBillingListener mBillingListener = new BillingHelper.OnBillingListener() {
		@Override
		public void onBillingResponse(BillingResult result, Purchase p) {
			Log.d(TAG, "Billing Response.");
			if (result == null) {
				AndroidApi.SendUnityMsg("purchase", 1, orderId);
				onResetOrder();
				return;
			}

			int responseCode = result.getResponseCode();
			String debugMessage = result.getDebugMessage();

			Log.d(TAG, "onBillingResponse: " + responseCode + " " + debugMessage);
			switch (responseCode) {
			// The response code is passed through unchanged to the game as 8.
			case 8:
				AndroidApi.SendUnityMsg("purchase", 8, orderId);
				onResetOrder();
				return;
			case 0: {
				if (p == null) {
					AndroidApi.SendUnityMsg("purchase", 1, orderId);
					onResetOrder();
					return;
				}

				// This local shadows the static orderId; below, GooglePay.orderId refers to the
				// requested one.
				String orderId = p.getIdentifiers().getOrderId();
				String signature = p.getSignature();
				String originalJson = p.getOriginalJson();

				// A mismatch is only logged; the purchase is still saved and reported.
				if (!orderId.equals(GooglePay.orderId)) {
					Log.d(TAG, "orderId:" + GooglePay.orderId + ",developerPayload:" + orderId);
				}

				// The saved JSON is hex-encoded, matching what getUnFinishedOrderStatus sends for
				// a stored order.
				AndroidApi.SendUnityMsg("purchase", 0, GetHexString(SavePaySuccOrder(orderId, originalJson, signature).getBytes()));
				onResetOrder();
				return;
			}
			default:
				AndroidApi.SendUnityMsg("purchase", 1, orderId);
				onResetOrder();
				return;
			}
		}
	};
}
