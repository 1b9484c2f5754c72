package timeout;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdService;

import java.io.IOException;

/**
 * Reads the advertising id from the advertising id service. The connection is held only while the
 * id is read; a TimeoutWatchdog closes it if the read is not finished within TIMEOUT_MS.
 */
public class TimeoutTarget {

    private static final long TIMEOUT_MS = 30000;

    private final Context context;
    private AdvertisingIdService service;
    private TimeoutWatchdog watchdog;

    TimeoutTarget(Context context) {
        this.context = context;
    }

    /** Connects, reads the id and the limit-ad-tracking flag, and disconnects. */
    public static Info get(Context context) throws IOException {
        TimeoutTarget target = new TimeoutTarget(context);
        try {
            target.start();
            return target.getInfo();
        } finally {
            target.finish();
        }
    }

    synchronized void start() {
        service = AdvertisingIdService.connect(context);
        watchdog = new TimeoutWatchdog(this, TIMEOUT_MS);
    }

    synchronized Info getInfo() throws IOException {
        // A connection closed by the watchdog can no longer be read.
        if (service == null) {
            throw new IOException("advertising id service not connected");
        }
        return new Info(service.getId(), service.isLimitAdTrackingEnabled());
    }

    synchronized void finish() {
        if (watchdog != null) {
            watchdog.latch.countDown();
            watchdog = null;
        }
        if (service != null) {
            service.disconnect();
            service = null;
        }
    }

    /** Called by the watchdog when the read took longer than TIMEOUT_MS. */
    void handleTimeout() {
        finish();
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        /** True when the user limited ad tracking, so the id must not be used. */
        public boolean isInvalid() {
            return limitAdTracking;
        }
    }
}
