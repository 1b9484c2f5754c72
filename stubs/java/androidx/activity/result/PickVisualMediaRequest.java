/* Stand-in for androidx's PickVisualMediaRequest: the media type to pick, made by its Builder. */
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly;

public class PickVisualMediaRequest {

    public final ImageOnly mediaType;

    PickVisualMediaRequest(ImageOnly mediaType) {
        this.mediaType = mediaType;
    }

    public static class Builder {
        /**
         * The default here is ImageOnly; androidx defaults to ImageAndVideo.
         */
        private ImageOnly mediaType = ImageOnly.INSTANCE;

        public Builder setMediaType(ImageOnly type) {
            mediaType = type;
            return this;
        }

        public PickVisualMediaRequest build() {
            return new PickVisualMediaRequest(mediaType);
        }
    }
}
