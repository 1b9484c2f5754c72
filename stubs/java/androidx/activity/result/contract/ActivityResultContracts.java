/*
 * Stand-in for androidx's ActivityResultContracts, holding only its PickVisualMedia contract:
 * isPhotoPickerAvailable(ctx) tells whether the system photo picker is there; the intent asks it
 * for one item of the request's media type; the result is its URI.
 */
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;

public final class ActivityResultContracts {

    public static class PickVisualMedia {

        /** The image-only media type; {@code INSTANCE} is its one instance. */
        public static class ImageOnly {
            public static final ImageOnly INSTANCE = new ImageOnly("image/*");
            public final String mimeType;

            ImageOnly(String mimeType) {
                this.mimeType = mimeType;
            }
        }

        public static boolean isPhotoPickerAvailable(Context context) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        }

        public Intent createIntent(Context context, PickVisualMediaRequest request) {
            return new Intent(MediaStore.ACTION_PICK_IMAGES).setType(request.mediaType.mimeType);
        }

        public static Uri parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        }
    }
}
