/* Stand-in for the Facebook SDK's GameRequestContent (obfuscated M0.c_2, builder b_2, filters e_2). */
package M0;

public class c_2 {

    /** GameRequestContent.Filters. */
    public enum e_2 { APP_NON_USERS }

    public final String message;
    public final String title;
    public final e_2 filters;

    private c_2(b_2 b) {
        message = b.message;
        title = b.title;
        filters = b.filters;
    }

    public static class b_2 {
        private String message;
        private String title;
        private e_2 filters;

        /** setMessage. */
        public b_2 l(String message) {
            this.message = message;
            return this;
        }

        /** setTitle. */
        public b_2 m(String title) {
            this.title = title;
            return this;
        }

        /** setFilters. */
        public b_2 k(e_2 filters) {
            this.filters = filters;
            return this;
        }

        /** build. */
        public c_2 a() {
            return new c_2(this);
        }
    }
}
