package core;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * The store's split install service. Modules and languages travel as bundles ("module_name",
 * "language"); the answer comes back through the callback. Session states are broadcast to the
 * app separately.
 */
public interface InstallService {
    void startInstall(String packageName, List<Bundle> modules, Bundle options, Callback callback) throws RemoteException;

    void cancelInstall(String packageName, int sessionId, Bundle options, Callback callback) throws RemoteException;

    void deferredInstall(String packageName, List<Bundle> modules, Bundle options, Callback callback) throws RemoteException;

    /**
     * The service's answers. An error bundle carries "error_code".
     */
    interface Callback {
        void onStartInstallResult(int sessionId, Bundle result);

        void onCancelResult(int sessionId, Bundle result);

        void onDeferredInstallResult(Bundle result);

        void onError(Bundle error);
    }
}
