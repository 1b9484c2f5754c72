/*
 * Stand-in for the WeChat open SDK's pay answer (com.tencent.mm.sdk), not rebuilt.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
