/*
 * Stand-in for the WeChat open SDK's shared message (com.tencent.mm.sdk), not rebuilt.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/**
 * Shared message whose title, description, thumbnail and media object go into the request extras.
 */
public final class WXMediaMessage {

    /** What the message carries (a web page, an image); written into the request's extras. */
    public interface IMediaObject {
        int type();

        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle bundle) {
        bundle.putString("_wxobject_title", title);
        bundle.putString("_wxobject_description", description);
        bundle.putByteArray("_wxobject_thumbdata", thumbData);
        if (mediaObject != null) {
            bundle.putInt("_wxobject_type", mediaObject.type());
            mediaObject.serialize(bundle);
        }
    }

    static WXMediaMessage fromBundle(Bundle bundle) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = bundle.getString("_wxobject_title");
        msg.description = bundle.getString("_wxobject_description");
        msg.thumbData = bundle.getByteArray("_wxobject_thumbdata");
        int type = bundle.getInt("_wxobject_type");
        // Only web page and image objects are rebuilt here; the real SDK also knows text, music,
        // video and other kinds.
        msg.mediaObject = type == WXWebpageObject.TYPE ? new WXWebpageObject()
                : type == WXImageObject.TYPE ? new WXImageObject() : null;
        if (msg.mediaObject != null) {
            msg.mediaObject.unserialize(bundle);
        }
        return msg;
    }
}
