/*
 * Stand-in for the WeChat open SDK's pay request (com.tencent.mm.sdk), not rebuilt.
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Pay request whose order fields travel in the intent extras and are read back by name.
 */
public class PayReq extends BaseReq {

    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("appId", appId);
        bundle.putString("partnerId", partnerId);
        bundle.putString("prepayId", prepayId);
        bundle.putString("nonceStr", nonceStr);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("packageValue", packageValue);
        bundle.putString("sign", sign);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        appId = bundle.getString("appId");
        partnerId = bundle.getString("partnerId");
        prepayId = bundle.getString("prepayId");
        nonceStr = bundle.getString("nonceStr");
        timeStamp = bundle.getString("timeStamp");
        packageValue = bundle.getString("packageValue");
        sign = bundle.getString("sign");
    }
}
