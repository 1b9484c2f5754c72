/*
 * Service callback for a deferred install request. After the base class handles the result, it
 * completes the waiting task with null, so callers learn only that the request finished.
 */
package app.splitinstall;

import android.os.Bundle;

import tasks.TaskSource;

final class DeferredInstallCallback extends InstallServiceCallback {
    DeferredInstallCallback(SplitInstallRemote remote, TaskSource completionSource) {
        super(remote, completionSource);
    }

    @Override
    public final void onDeferredInstallResult(Bundle deferredInstallResult) {
        super.onDeferredInstallResult(deferredInstallResult);
        taskSource.complete(null);
    }
}
