package billing;

/**
 * Callback shapes used by the billing client's async answers.
 */
public final class Callbacks {

    private Callbacks() {
    }

    /**
     * Takes one result of an async call, e.g. the BillingResult of a consume request.
     */
    public interface Consumer {
        void accept(Object obj);
    }
}
