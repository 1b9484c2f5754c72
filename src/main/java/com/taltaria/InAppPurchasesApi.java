package com.taltaria;

import android.app.Activity;

/**
 * The Unity module's purchase entry: hands activity start and teardown on to GooglePay.
 */
public class InAppPurchasesApi {

	public static void IniApi(Activity activity) {
		GooglePay.initSdk(activity);
	}

	public static void onDestroy() {
		GooglePay.onDestroy();
	}
}
