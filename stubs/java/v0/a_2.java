/*
 * Stand-in for the Facebook SDK's GameRequestDialog (obfuscated v0.a_2, result f_2), a service
 * that is not rebuilt. show starts the Facebook app's request screen for a result ("message",
 * "title", "filters" extras). The result comes back through the callback manager:
 * RESULT_CANCELED is a cancel, an OK result carries "request" (the request id) and "to" (the
 * recipients); an OK result without a request id is an error.
 */
package v0;

import android.app.Activity;
import android.content.Intent;

import M0.c_2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    public static final int REQUEST_CODE = 0xface + 4;

    /** GameRequestDialog.Result. */
    public static class f_2 {
        private final String requestId;
        private final List<String> recipients;

        f_2(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        /** getRequestId. */
        public String a() {
            return requestId;
        }

        /** getRequestRecipients. */
        public List<String> b() {
            return recipients;
        }
    }

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** registerCallback. */
    public void h(CallbackManager callbackManager, final FacebookCallback<f_2> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String requestId = data == null ? null : data.getStringExtra("request");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (requestId == null) {
                callback.onError(new FacebookException("Game request result carries no request id"));
            } else {
                ArrayList<String> to = data.getStringArrayListExtra("to");
                callback.onSuccess(new f_2(requestId, to == null ? new ArrayList<String>() : to));
            }
        });
    }

    /** show. */
    public void j(c_2 content) {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FacebookSdk.FACEBOOK_APP)
                .putExtra("message", content.message)
                .putExtra("title", content.title)
                .putExtra("filters", String.valueOf(content.filters));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
