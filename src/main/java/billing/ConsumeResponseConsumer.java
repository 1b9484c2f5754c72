/*
 * Adapts a generic consumer callback into a consume-listener call, pairing the incoming result
 * with the purchase token of the request it answers.
 */
package billing;

import com.android.billingclient.api.BillingResult;

public final class ConsumeResponseConsumer implements Callbacks.Consumer {
    public final ConsumeResponseListener listener;
    public final ConsumeParams consumeParams;

    public ConsumeResponseConsumer(ConsumeResponseListener listener, ConsumeParams consumeParams) {
        this.listener = listener;
        this.consumeParams = consumeParams;
    }

    @Override
    public final void accept(Object obj) {
        ConsumeResponseListener consumeResponseListener = this.listener;
        ConsumeParams consumeParams = this.consumeParams;

        // The argument is cast to BillingResult, so any other type throws ClassCastException; the
        // token comes from the stored params.
        consumeResponseListener.onConsumeResponse((BillingResult) obj, consumeParams.getToken());
    }
}
