/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk), a sign-in / pay / share service that is
 * not rebuilt: a request travels to WeChat as the extras of the intent that starts it.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("type", getType());
        bundle.putString("transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("transaction");
    }
}
