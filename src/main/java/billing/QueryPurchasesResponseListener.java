package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Callback that notifies when querying owned purchases has finished.
 */
public interface QueryPurchasesResponseListener {
    /**
     * Called to notify that an owned purchases query operation has finished.
     *
     * @param billingResult Result of the query operation
     * @param purchasesList List of purchases returned by the query
     */

    void onQueryPurchasesResponse(BillingResult billingResult,
                                  List<Purchase> purchasesList);
}
