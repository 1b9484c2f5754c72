package billing;

/**
 * Describes types of subscription management actions (such as pause or cancel).
 */
public enum SubscriptionAction {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    CANCEL,
    RESTORE,
    PAUSE,
    RESUME,
    FIX_PAYMENT,
    CONFIRM_PRICE_CHANGE,
    CONFIRM_PRICE_STEP_UP
}
