package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Listener that handles purchases updates.
 */
public interface PurchasesUpdatedListener {
    /**
     * Called to notify of purchase updates.
     *
     * @param billingResult Result of the purchase updates.
     * @param purchases     List containing information about the updated purchases.
     */
    void onPurchasesUpdated(BillingResult billingResult,
                            List<Purchase> purchases);
}
