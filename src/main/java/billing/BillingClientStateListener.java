package billing;

import com.android.billingclient.api.BillingResult;

/**
 * Provides callbacks in response to Client connection completion or failure.
 */
public interface BillingClientStateListener {

    /**
     * Called to notify that setup is complete.
     *
     * @param billingResult The billing result of setup.
     */
    void onBillingSetupFinished(final BillingResult billingResult);

    /**
     * Called to notify that connection to billing service was lost.
     */
    void onBillingServiceDisconnected();
}
