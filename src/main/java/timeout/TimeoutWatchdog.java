package timeout;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts itself from the constructor. It calls handleTimeout unless latch is counted down within
 * timeoutMillis.
 */
final class TimeoutWatchdog extends Thread {

    /** Target notified when the timeout expires. */
    private final WeakReference owner;

    /** Timeout (in milliseconds) after which {@link TimeoutTarget#handleTimeout()} is called. */
    private final long timeoutMillis;

    /**
     * Latch that stops the watchdog without a timeout when it is counted down
     * before {@link #timeoutMillis} has passed.
     */
    final CountDownLatch latch;
    boolean timedOut;

    public TimeoutWatchdog(TimeoutTarget owner, long timeoutMillis) {
        // Held weakly so the watchdog does not keep the target alive. A collected target gets no
        // timeout call.
        this.owner = new WeakReference(owner);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        start();
    }

    private final void onTimeout() {
        TimeoutTarget target = (TimeoutTarget)owner.get();
        if (target != null) {
            target.handleTimeout();
            // Set only after handleTimeout returns, and only if the target was still reachable.
            timedOut = true;
        }
    }

    @Override
    public final void run() {
        try {
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                onTimeout();
            }
        } catch (InterruptedException ie) {
            // An interrupt is handled the same way as a timeout.
            onTimeout();
        }
    }
}
