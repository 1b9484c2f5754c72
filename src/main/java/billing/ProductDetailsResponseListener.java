package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

/**
 * Callback that notifies when a product details query has finished.
 */
public interface ProductDetailsResponseListener {
    /**
     * Called to notify that product details are available.
     *
     * @param billingResult Result of the product details query.
     * @param productDetails The product details result.
     */
    void onProductDetailsResponse(BillingResult billingResult,
                                  QueryProductDetailsResult productDetails);
}
