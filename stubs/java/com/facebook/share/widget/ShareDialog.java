/*
 * Stand-in for the Facebook SDK's ShareDialog, a share service that is not rebuilt. canShow asks
 * the package manager whether the Facebook app is installed; show starts the app's share screen
 * for a result ("link" extra for a link, "photos" bitmaps for photos). The result comes back
 * through the callback manager: RESULT_CANCELED is a cancel, an OK result with data a success
 * (optional "postId" extra), an OK result without data an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FacebookSdk.FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null) {
                callback.onError(new FacebookException("Share result carries no data"));
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
            }
        });
    }

    public void show(Object content) {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FacebookSdk.FACEBOOK_APP);
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).contentUrl));
        } else if (content instanceof SharePhotoContent) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).photos) {
                photos.add(photo.bitmap);
            }
            intent.putParcelableArrayListExtra("photos", photos);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
