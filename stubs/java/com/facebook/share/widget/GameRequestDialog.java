/*
 * Stand-in for the Facebook SDK's GameRequestDialog, a service that is not rebuilt. show starts
 * the Facebook app's request screen for a result ("message", "title", "filters" extras). The
 * result comes back through the callback manager: RESULT_CANCELED is a cancel, an OK result
 * carries "request" (the request id) and "to" (the recipients); an OK result without a request
 * id is an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 0xface + 4;

    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String requestId = data == null ? null : data.getStringExtra("request");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (requestId == null) {
                callback.onError(new FacebookException("Game request result carries no request id"));
            } else {
                ArrayList<String> to = data.getStringArrayListExtra("to");
                callback.onSuccess(new Result(requestId, to == null ? new ArrayList<String>() : to));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FacebookSdk.FACEBOOK_APP)
                .putExtra("message", content.message)
                .putExtra("title", content.title)
                .putExtra("filters", String.valueOf(content.filters));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
