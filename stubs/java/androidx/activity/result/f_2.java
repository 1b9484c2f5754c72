/* Stand-in for androidx's PickVisualMediaRequest: the media type to pick; a_2 is its builder. */
package androidx.activity.result;

public class f_2 {

    public final e.d_2.c_2 mediaType;

    f_2(e.d_2.c_2 mediaType) {
        this.mediaType = mediaType;
    }

    public static class a_2 {
        private e.d_2.c_2 mediaType = e.d_2.c_2.a;

        public a_2 b(e.d_2.c_2 type) {
            mediaType = type;
            return this;
        }

        public f_2 a() {
            return new f_2(mediaType);
        }
    }
}
