/*
 * Stand-in for the Facebook SDK's ShareDialog (obfuscated N0.a_2), a share service that is not
 * rebuilt. canShow asks the package manager whether the Facebook app is installed; show starts
 * the app's share screen for a result ("link" extra for a link, "photos" bitmaps for photos).
 * The result comes back through the callback manager: RESULT_CANCELED is a cancel, an OK result
 * with data a success (optional "postId" extra), an OK result without data an error.
 */
package N0;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import M0.g_2;
import M0.j_2;
import M0.k_2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;

public class a_2 {

    public static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** canShow. */
    public static boolean n(Class<?> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FacebookSdk.FACEBOOK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** registerCallback. */
    public void h(CallbackManager callbackManager, final FacebookCallback<K0.a_2> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null) {
                callback.onError(new FacebookException("Share result carries no data"));
            } else {
                callback.onSuccess(new K0.a_2(data.getStringExtra("postId")));
            }
        });
    }

    /** show. */
    public void j(Object content) {
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(FacebookSdk.FACEBOOK_APP);
        if (content instanceof g_2) {
            intent.putExtra("link", String.valueOf(((g_2) content).contentUrl));
        } else if (content instanceof k_2) {
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (j_2 photo : ((k_2) content).photos) {
                photos.add(photo.bitmap);
            }
            intent.putParcelableArrayListExtra("photos", photos);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
