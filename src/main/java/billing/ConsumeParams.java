package billing;

/**
 * Params holding the token of a purchase to be consumed.
 */
public final class ConsumeParams {
    /**
     * Not final. It is written once, by the builder through setToken.
     */
    private String token;

    private ConsumeParams() {
    }

    /**
     * Returns the builder instance with empty values.
     */
    public static ConsumeParamsBuilder newBuilder() {
        return new ConsumeParamsBuilder();
    }

    /**
     * Static package-level setter so the builder can fill the private field of an instance made
     * with the no-argument constructor.
     */
    static void setToken(ConsumeParams params, String token) {
        params.token = token;
    }

    /**
     * Returns the purchase token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Builder for {@link ConsumeParams}.
     */
    public static final class ConsumeParamsBuilder {
        private String token;

        private ConsumeParamsBuilder() {
        }

        /**
         * Constructs the {@link ConsumeParams} object.
         */
        public ConsumeParams build() {
            // Only null is rejected. An empty string passes.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams consumeParams = new ConsumeParams();
            ConsumeParams.setToken(consumeParams, token);
            return consumeParams;
        }

        /**
         * Sets the purchase token.
         *
         * <p>Required; {@link #build()} throws if it is not set.
         */
        public ConsumeParamsBuilder setPurchaseToken(String token) {
            // Overwrites any earlier value. Passing null makes build() throw.
            this.token = token;
            return this;
        }
    }
}
