/* Stand-in for the Facebook SDK's SharePhoto (obfuscated M0.j_2, builder a_2). */
package M0;

import android.graphics.Bitmap;

public class j_2 {

    public final Bitmap bitmap;

    private j_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class a_2 {
        private Bitmap bitmap;

        /** setBitmap. */
        public a_2 k(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /** build. */
        public j_2 d() {
            return new j_2(bitmap);
        }
    }
}
