/*
 * Service callback for a cancel request. After the base class handles the result, it completes the
 * waiting task with null, so callers learn only that cancelling finished.
 */
package app.splitinstall;

import android.os.Bundle;

import tasks.TaskSource;

final class CancelCallback extends InstallServiceCallback {
    CancelCallback(SplitInstallRemote remote, TaskSource completionSource) {
        super(remote, completionSource);
    }

    @Override
    public final void onCancelResult(int deferredInstallResult, Bundle deferredUninstallResult) {
        super.onCancelResult(deferredInstallResult, deferredUninstallResult);
        taskSource.complete(null);
    }
}
