package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Holds a {@link BillingResult} together with a list of purchases.
 */
public final class PurchasesResult {
    private final BillingResult billingResult;
    private final List purchases;

    /**
     * Both references are stored as given. Null is accepted, and the list is not copied.
     */
    public PurchasesResult(BillingResult billingResult, List purchases) {
        this.purchases = purchases;
        this.billingResult = billingResult;
    }

    /**
     * Returns the query BillingResult.
     */
    public BillingResult getBillingResult() {
        return billingResult;
    }

    /**
     * Returns the list of purchases.
     */
    public List getPurchases() {
        return purchases;
    }
}
