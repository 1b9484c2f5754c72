/*
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent), a share service that is not rebuilt.
 * No instance without an app id. QQ counts as installed only when the package manager knows
 * com.tencent.mobileqq; a share starts QQ's activity for a result (request code 10103 for QQ,
 * 10104 for QZone) with the share parameters in the extras, or reports an error when QQ is
 * missing. QQ's answer comes back through onActivityResultData: RESULT_CANCELED is a cancel, an
 * answer without data or with a non-zero "errorCode" is an error, otherwise it completes with
 * the JSON of "response".
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final int REQUEST_QQ_SHARE = 10103;
    static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.length() == 0) {
            return null;
        }
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("appid", appId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null) {
            listener.onError(new UiError(-6, "no result data", null));
        } else if (data.getIntExtra("errorCode", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("errorCode", 0),
                    data.getStringExtra("errorMessage"), data.getStringExtra("errorDetail")));
        } else {
            try {
                String response = data.getStringExtra("response");
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad result data", e.getMessage()));
            }
        }
        return true;
    }

    /** Nothing is held between shares. */
    public void releaseResource() {
    }
}
