package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Callback that notifies when a consumption operation finishes.
 */
public interface ConsumeResponseListener {
    /**
     * Called to notify that a consume operation has finished.
     *
     * @param billingResult The BillingResult of the consume operation.
     * @param outToken The purchase token of the consume request.
     */
    void onConsumeResponse(BillingResult billingResult, String outToken);
}
