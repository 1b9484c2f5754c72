/*
 * Service callback for a start install request. After the base class handles the result, it
 * completes the waiting task with the session id the service returned, so the startInstall Task
 * yields that id.
 */
package app.splitinstall;

import android.os.Bundle;

import tasks.TaskSource;

final class StartInstallCallback extends InstallServiceCallback {
    StartInstallCallback(SplitInstallRemote remote, TaskSource completionSource) {
        super(remote, completionSource);
    }

    @Override
    public final void onStartInstallResult(int sessionId, Bundle startInstallResult) {
        super.onStartInstallResult(sessionId, startInstallResult);
        taskSource.complete(sessionId);
    }
}
