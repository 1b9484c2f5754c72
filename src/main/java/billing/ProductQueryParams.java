package billing;

/**
 * Describes the parameters of a product query.
 */
public final class ProductQueryParams {
    private final String productType;
    private final boolean includeSuspendedSubscriptions;

    /**
     * Values are copied from the builder, so later builder changes do not affect a built instance.
     */
    private ProductQueryParams(ProductQueryParamsBuilder builder) {
        productType = builder.productType;
        includeSuspendedSubscriptions = builder.includeSuspendedSubscriptions;
    }

    public static ProductQueryParamsBuilder newBuilder() {
        return new ProductQueryParamsBuilder();
    }

    /**
     * Returns whether or not the query response should include suspended subscriptions.
     */
    public boolean isIncludeSuspended() {
        return includeSuspendedSubscriptions;
    }

    /**
     * Returns the product type.
     */
    public final String getProductType() {
        return this.productType;
    }

    /**
     * Builder to create {@link ProductQueryParams} object.
     */
    public static class ProductQueryParamsBuilder {
        private String productType;
        /**
         * Defaults to false. build() copies whatever value this holds.
         */
        private boolean includeSuspendedSubscriptions = false;

        private ProductQueryParamsBuilder() {
        }

        public ProductQueryParams build() {
            // Runs before the "subs" check, so equals() is never called on null.
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            // Suspended subscriptions may be requested only when productType is exactly "subs".
            // The comparison is case-sensitive.
            if (includeSuspendedSubscriptions && !productType.equals("subs")) {
                throw new IllegalArgumentException(
                        "includeSuspendedSubscriptions is only supported for subscription purchases");
            }
            return new ProductQueryParams(this);
        }

        /**
         * Sets the product type to which the query will be made. Required for all queries.
         *
         * @param productType The product type
         */
        public ProductQueryParamsBuilder setProductType(String productType) {
            this.productType = productType;
            return this;
        }
    }
}
