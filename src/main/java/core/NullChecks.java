package core;

public final class NullChecks {
    private NullChecks() {
    }

    /**
     * Throws NullPointerException for a null value, otherwise returns it.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return value;
    }
}
