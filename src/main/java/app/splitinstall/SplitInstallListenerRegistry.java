/*
 * Keeps one registry per context and, once any listener registers, receives the store's
 * session-update broadcasts. Each broadcast's "session_state" bundle becomes a session state value
 * that is passed to the listeners; notifyListeners is also called directly by the manager for
 * sessions it completes itself.
 */
package app.splitinstall;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import listeners.StateListener;

/**
 * Receives the session state updates that the store broadcasts to the app and hands each one, as a
 * SplitInstallSessionStateValue, to every registered listener in registration order.
 */
public final class SplitInstallListenerRegistry {
    static final String ACTION_SESSION_UPDATE = "com.google.android.play.core.splitinstall.receiver.SplitInstallUpdateIntentService";

    private static SplitInstallListenerRegistry instance;

    private final Context context;
    /**
     * Keeps registration order and ignores a second registration of the same listener.
     */
    private final Set listeners = new LinkedHashSet();
    private boolean receiverRegistered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("session_state");
            // A broadcast without the session_state bundle is ignored.
            if (bundle != null) {
                notifyListeners(fromBundle(bundle));
            }
        }
    };

    private SplitInstallListenerRegistry(Context context) {
        this.context = context;
    }

    /**
     * One registry per application context.
     */
    public static synchronized SplitInstallListenerRegistry getInstance(Context context) {
        // Passing a different context replaces the instance; listeners and the receiver stay with
        // the replaced one.
        if (instance == null || instance.context != context) {
            instance = new SplitInstallListenerRegistry(context);
        }
        return instance;
    }

    /**
     * The first listener starts the receiver. A listener registered twice is kept once.
     */
    public synchronized void register(StateListener listener) {
        listeners.add(listener);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_SESSION_UPDATE);
            // From API 33 an export flag is required, and RECEIVER_EXPORTED lets broadcasts sent
            // by another app, the store, arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            // Set only after registering, so the receiver is registered at most once per instance.
            receiverRegistered = true;
        }
    }

    void notifyListeners(SplitInstallSessionState state) {
        ArrayList copy;
        synchronized (this) {
            // Listeners run on a copy outside the lock, so a listener may register another without
            // a ConcurrentModificationException and without blocking register.
            copy = new ArrayList(listeners);
        }
        for (Object listener : copy) {
            ((StateListener) listener).onStateUpdate(state);
        }
    }

    static SplitInstallSessionState fromBundle(Bundle bundle) {
        // Missing keys read as 0 for numbers and null for lists and the intent.
        return new SplitInstallSessionStateValue(
                bundle.getInt("session_id"),
                bundle.getInt("status"),
                bundle.getInt("error_code"),
                bundle.getLong("bytes_downloaded"),
                bundle.getLong("total_bytes_to_download"),
                bundle.getStringArrayList("module_names"),
                bundle.getStringArrayList("languages"),
                (PendingIntent) bundle.getParcelable("user_confirmation_intent"),
                bundle.getParcelableArrayList("split_file_intents"));
    }
}
