package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Callback that notifies of the response to an acknowledge purchase request.
 */
public interface AcknowledgePurchaseResponseListener {
    /**
     * Called to notify that an acknowledge purchase response has been received.
     *
     * @param billingResult Result of the acknowledge purchase operation.
     */
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
