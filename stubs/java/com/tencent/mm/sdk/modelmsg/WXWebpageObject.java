/*
 * Stand-in for the WeChat open SDK's web page share object (com.tencent.mm.sdk), not rebuilt.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    static final int TYPE = 5;

    public String webpageUrl;

    @Override
    public int type() {
        return TYPE;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
    }

    @Override
    public void unserialize(Bundle bundle) {
        webpageUrl = bundle.getString("_wxwebpageobject_webpageUrl");
    }
}
