/* Stand-in for the Facebook SDK's SharePhotoContent (obfuscated M0.k_2, builder a_2). */
package M0;

import java.util.ArrayList;
import java.util.List;

public class k_2 {

    public final List<j_2> photos;

    private k_2(List<j_2> photos) {
        this.photos = photos;
    }

    public static class a_2 {
        private final List<j_2> photos = new ArrayList<>();

        /** addPhoto. */
        public a_2 n(j_2 photo) {
            photos.add(photo);
            return this;
        }

        /** build. */
        public k_2 p() {
            return new k_2(new ArrayList<>(photos));
        }
    }
}
