package billing;

import com.google.android.gms.internal.play_billing.M_2;

import java.util.concurrent.Future;

/**
 * Implements a timeout for a different async task, represented by a
 * {@link Future}. If that task is still running when this runs, it is
 * cancelled and the timeout action is run.
 */
public final class CancelTimeoutTask implements Runnable {
    public final Future future;
    public final Runnable timeoutAction;

    public CancelTimeoutTask(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public final void run() {
        // Does nothing if the task has already finished or been cancelled.
        if (!future.isDone() && !future.isCancelled()) {
            Runnable runnable = timeoutAction;
            // Passing true interrupts the task's thread if it is running.
            future.cancel(true);
            M_2.m("BillingClient", "Async task is taking too long, cancel it!");
            // timeoutAction may be null. In that case only the cancellation happens.
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
