package billing;

/**
 * Params holding the token of a purchase to be acknowledged.
 */
public final class AcknowledgeParams {
    /**
     * Not final. It is written once, by the builder through setToken.
     */
    private String token;

    private AcknowledgeParams() {
    }

    /**
     * Returns the builder instance with empty values.
     */
    public static AcknowledgeParamsBuilder newBuilder() {
        return new AcknowledgeParamsBuilder();
    }

    /**
     * Static package-level setter so the builder can fill the private field of an instance made
     * with the no-argument constructor.
     */
    static void setToken(AcknowledgeParams params, String token) {
        params.token = token;
    }

    /**
     * Returns the purchase token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Builder for {@link AcknowledgeParams}.
     */
    public static final class AcknowledgeParamsBuilder {
        private String token;

        private AcknowledgeParamsBuilder() {
        }

        /**
         * Constructs the {@link AcknowledgeParams} object.
         */
        public AcknowledgeParams build() {
            // Only null is rejected. An empty string passes.
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgeParams acknowledgeParams = new AcknowledgeParams();
            AcknowledgeParams.setToken(acknowledgeParams, token);
            return acknowledgeParams;
        }

        /**
         * Sets the purchase token.
         *
         * <p>Required; {@link #build()} throws if it is not set.
         */
        public AcknowledgeParamsBuilder setPurchaseToken(String token) {
            // Overwrites any earlier value. Passing null makes build() throw.
            this.token = token;
            return this;
        }
    }
}
