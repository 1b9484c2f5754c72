/*
 * Stand-in for androidx's PickVisualMedia contract: f(ctx) tells whether the system photo picker
 * is there; the intent asks it for one item of the request's media type; the result is its URI.
 */
package e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.f_2;

public class d_2 {

    /** The image-only media type; {@code a} is its one instance. */
    public static class c_2 {
        public static final c_2 a = new c_2("image/*");
        public final String mimeType;

        c_2(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static boolean f(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public Intent createIntent(Context context, f_2 request) {
        return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(request.mediaType.mimeType);
    }

    public static Uri parseResult(int resultCode, Intent data) {
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }
}
