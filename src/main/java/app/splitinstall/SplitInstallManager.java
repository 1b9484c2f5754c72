/*
 * Public contract for requesting, confirming, cancelling and uninstalling feature modules, for
 * reading the installed set and for registering state listeners.
 */
package app.splitinstall;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Set;

public interface SplitInstallManager {
    Task<Integer> startInstall(SplitInstallRequest request);

    /**
     * Returns whether a confirmation dialog was actually launched for the given session state.
     */
    boolean startConfirmationDialogForResult(SplitInstallSessionState sessionState, Activity activity, int requestCode) throws IntentSender.SendIntentException;

    Set getInstalledModules();

    Task cancelInstall(int sessionId);

    void registerListener(SplitInstallListener listener);

    Task deferredUninstall(List moduleNames);
}
